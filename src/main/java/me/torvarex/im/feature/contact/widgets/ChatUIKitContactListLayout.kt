package me.torvarex.im.feature.contact.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The container of the contact list in the IM UI's layouts.
 */
open class ChatUIKitContactListLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr)
