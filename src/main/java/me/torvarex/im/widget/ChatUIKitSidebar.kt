package me.torvarex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The container of the letter index at the side of the contact list in the IM UI's layouts.
 */
open class ChatUIKitSidebar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr)
