package me.torvarex.im.feature.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import me.torvarex.im.databinding.UikitFragmentChatBinding
import me.torvarex.im.feature.chat.enums.ChatUIKitType
import me.torvarex.im.feature.chat.interfaces.OnChatExtendMenuItemClickListener
import me.torvarex.im.feature.chat.interfaces.OnMessageItemClickListener

/**
 * The chat screen of one conversation: an optional title bar and the [ChatLayout] with the
 * message list and the input. Create it with [Builder]; the settings live in the arguments, the
 * listeners only in this instance.
 */
class UIKitChatFragment : Fragment() {

    /** The views while the fragment has them, null otherwise. */
    var binding: UikitFragmentChatBinding? = null
        private set

    private var copyListener: (() -> Unit)? = null
    private var extendMenuItemClickListener: OnChatExtendMenuItemClickListener? = null
    private var messageItemClickListener: OnMessageItemClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = UikitFragmentChatBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val conversationId = args.getString(KEY_CONVERSATION_ID).orEmpty()
        val chatType = args.getString(KEY_CHAT_TYPE)
            ?.let { name -> ChatUIKitType.entries.firstOrNull { it.name == name } }
            ?: ChatUIKitType.SINGLE_CHAT
        val currentBinding = binding ?: return

        currentBinding.titleBar.visibility = if (args.getBoolean(KEY_USE_TITLE_BAR, true)) View.VISIBLE else View.GONE
        currentBinding.titleBar.setTitle(conversationId)
        currentBinding.titleBar.setOnBackPressListener(
            if (args.getBoolean(KEY_TITLE_BAR_PRESS_BACK, false)) {
                View.OnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
            } else {
                null
            }
        )

        currentBinding.layoutChat.apply {
            copyListener = this@UIKitChatFragment.copyListener
            messageItemClickListener = this@UIKitChatFragment.messageItemClickListener
            chatInputMenu.extendMenuItemClickListener = this@UIKitChatFragment.extendMenuItemClickListener
            init(conversationId, chatType, args.getBoolean(KEY_HISTORY_FROM_SERVER, false))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Settings and listeners of a new chat screen.
     */
    class Builder(conversationId: String?, chatType: ChatUIKitType) {
        private val args = Bundle().apply {
            putString(KEY_CONVERSATION_ID, conversationId)
            putString(KEY_CHAT_TYPE, chatType.name)
        }
        private var copyListener: (() -> Unit)? = null
        private var extendMenuItemClickListener: OnChatExtendMenuItemClickListener? = null
        private var messageItemClickListener: OnMessageItemClickListener? = null

        /** Whether the back arrow of the title bar goes back. */
        fun enableTitleBarPressBack(enable: Boolean) = apply { args.putBoolean(KEY_TITLE_BAR_PRESS_BACK, enable) }

        /** Whether the screen shows its own title bar. */
        fun useTitleBar(use: Boolean) = apply { args.putBoolean(KEY_USE_TITLE_BAR, use) }

        /** true fetches the history from the server, false reads the local store. */
        fun getHistoryMessageFromServerOrLocal(fromServer: Boolean) = apply {
            args.putBoolean(KEY_HISTORY_FROM_SERVER, fromServer)
        }

        /** Called after the text of a message was copied. */
        fun setCopyListener(listener: () -> Unit) = apply { copyListener = listener }

        fun setOnChatExtendMenuItemClickListener(listener: OnChatExtendMenuItemClickListener) = apply {
            extendMenuItemClickListener = listener
        }

        fun setOnMessageItemClickListener(listener: OnMessageItemClickListener) = apply {
            messageItemClickListener = listener
        }

        fun build(): UIKitChatFragment = UIKitChatFragment().also {
            it.arguments = args
            it.copyListener = copyListener
            it.extendMenuItemClickListener = extendMenuItemClickListener
            it.messageItemClickListener = messageItemClickListener
        }
    }

    private companion object {
        const val KEY_CONVERSATION_ID = "conversation_id"
        const val KEY_CHAT_TYPE = "chat_type"
        const val KEY_USE_TITLE_BAR = "use_title_bar"
        const val KEY_TITLE_BAR_PRESS_BACK = "title_bar_press_back"
        const val KEY_HISTORY_FROM_SERVER = "history_from_server"
    }
}
