package me.torvarex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The container of the search box at the top of a list in the IM UI's layouts.
 */
open class ChatUIKitSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr)
