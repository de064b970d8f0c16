package me.torvarex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The container of a settings row that opens another page, with an arrow at its end in the IM UI's layouts.
 */
open class ChatUIKitArrowItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr)
