package me.torvarex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The container of an avatar with its presence badge in the IM UI's layouts.
 */
open class ChatUIKitCustomAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr)
