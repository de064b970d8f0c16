/*
 * Builds the chat fragment's view tree and wraps it in a ViewBinding. The tree is a vertical
 * LinearLayout with the title bar on top and the chat layout filling the rest. inflate follows
 * LayoutInflater's contract: the parent is touched only when attachToParent is true.
 * UIKitChatFragment returns the binding's root from onCreateView.
 */
package me.torvarex.im.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import me.torvarex.im.R
import me.torvarex.im.feature.chat.widgets.ChatLayout
import me.torvarex.im.widget.ChatUIKitTitleBar

/**
 * Typed handles to the views of the chat fragment: the title bar above the chat. The views are
 * built in code, so inflate needs no layout resource.
 */
class UikitFragmentChatBinding private constructor(
    private val rootView: LinearLayout,
    val titleBar: ChatUIKitTitleBar,
    val layoutChat: ChatLayout,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UikitFragmentChatBinding {
            val context = inflater.context
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            // The ids let code find these views by R.id.title_bar and R.id.layout_chat as with an
            // inflated layout, and they let the views save and restore their state.
            val titleBar = ChatUIKitTitleBar(context).apply { id = R.id.title_bar }
            val layoutChat = ChatLayout(context).apply { id = R.id.layout_chat }
            root.addView(titleBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 gives the chat layout all the height left below the title
            // bar, whatever the title bar's height.
            root.addView(layoutChat, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            // The root fills its container, since it is built without a parent to take layout
            // params from.
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // UIKitChatFragment passes false, leaving the fragment framework to attach the root;
            // the parent is then ignored.
            if (attachToParent) parent?.addView(root)
            return UikitFragmentChatBinding(root, titleBar, layoutChat)
        }
    }
}
