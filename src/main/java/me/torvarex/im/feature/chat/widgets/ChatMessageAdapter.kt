package me.torvarex.im.feature.chat.widgets

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import coil3.load
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import me.torvarex.im.databinding.UikitRowReceivedMessageBinding
import me.torvarex.im.databinding.UikitRowReceivedPictureBinding
import me.torvarex.im.databinding.UikitRowSentMessageBinding
import me.torvarex.im.databinding.UikitRowSentPictureBinding
import me.torvarex.im.feature.chat.interfaces.OnMessageItemClickListener
import me.torvarex.im.widget.ChatUIKitImageView

/**
 * Rows of the message list, oldest first (the uikit_row_* layouts): the avatar and name of the
 * sender, a bubble with the text or the picture, the time above a message sent more than five
 * minutes after the one before, and the sending status. Messages of the signed-in user are on the
 * right.
 */
internal class ChatMessageAdapter : RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder>() {

    private val messages = mutableListOf<EMMessage>()

    var messageItemClickListener: OnMessageItemClickListener? = null

    /** Called after an unhandled long press copied the text of a bubble. */
    var copyListener: (() -> Unit)? = null

    val items: List<EMMessage> get() = messages

    fun setMessages(list: List<EMMessage>) {
        messages.clear()
        messages.addAll(list)
        notifyDataSetChanged()
    }

    fun addMessage(message: EMMessage) {
        messages.add(message)
        notifyItemInserted(messages.lastIndex)
    }

    /**
     * Redraws the row of a message, e.g. when its sending status changed.
     */
    fun refresh(message: EMMessage) {
        val index = messages.indexOf(message)
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * Puts older messages (oldest first) in front of the loaded ones.
     */
    fun addOlderMessages(older: List<EMMessage>) {
        if (older.isEmpty()) return
        messages.addAll(0, older)
        notifyItemRangeInserted(0, older.size)
        notifyItemChanged(older.size)
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        val sent = message.from == null || message.from == EMClient.getInstance().currentUser
        val image = message.type == EMMessage.Type.IMAGE
        return (if (sent) VIEW_TYPE_SENT else VIEW_TYPE_RECEIVED) or (if (image) VIEW_TYPE_IMAGE else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_SENT -> UikitRowSentMessageBinding.inflate(inflater, parent, false).let {
                MessageViewHolder(it, it.ivUserhead, it.tvUserid, it.timestamp, it.bubble, it.tvChatcontent, null, it.progressBar, it.msgStatus)
            }
            VIEW_TYPE_SENT or VIEW_TYPE_IMAGE -> UikitRowSentPictureBinding.inflate(inflater, parent, false).let {
                MessageViewHolder(it, it.ivUserhead, it.tvUserid, it.timestamp, it.bubble, null, it.image, it.progressBar, it.msgStatus)
            }
            VIEW_TYPE_RECEIVED or VIEW_TYPE_IMAGE -> UikitRowReceivedPictureBinding.inflate(inflater, parent, false).let {
                MessageViewHolder(it, it.ivUserhead, it.tvUserid, it.timestamp, it.bubble, null, it.image, null, null)
            }
            else -> UikitRowReceivedMessageBinding.inflate(inflater, parent, false).let {
                MessageViewHolder(it, it.ivUserhead, it.tvUserid, it.timestamp, it.bubble, it.tvChatcontent, null, null, null)
            }
        }
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val previous = messages.getOrNull(position - 1)
        holder.bind(messages[position], previous == null || messages[position].msgTime - previous.msgTime > TIME_GAP_MS)
    }

    inner class MessageViewHolder(
        binding: ViewBinding,
        private val avatar: ChatUIKitImageView,
        private val name: TextView,
        private val timestamp: TextView,
        private val bubble: View,
        private val text: TextView?,
        private val image: ChatUIKitImageView?,
        private val progress: ProgressBar?,
        private val status: ImageView?,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(message: EMMessage, showTime: Boolean) {
            val userId = message.from
            timestamp.visibility = if (showTime) View.VISIBLE else View.GONE
            timestamp.text = DateFormat.format("MM-dd HH:mm", message.msgTime)
            name.text = userId.orEmpty()
            avatar.setOnClickListener { messageItemClickListener?.onUserAvatarClick(userId) }
            avatar.setOnLongClickListener {
                messageItemClickListener?.onUserAvatarLongClick(userId)
                true
            }
            when (val body = message.body) {
                is EMTextMessageBody -> text?.text = body.message
                // A picture being sent shows from the device until it is uploaded.
                is EMImageMessageBody -> image?.load(body.localUri ?: body.thumbnailUrl)
                else -> Unit
            }
            progress?.visibility = if (message.status() == EMMessage.Status.INPROGRESS) View.VISIBLE else View.GONE
            status?.visibility = if (message.status() == EMMessage.Status.FAIL) View.VISIBLE else View.GONE
            status?.setOnClickListener { messageItemClickListener?.onResendClick(message) }
            bubble.setOnClickListener { messageItemClickListener?.onBubbleClick(message) }
            bubble.setOnLongClickListener { view ->
                val handled = messageItemClickListener?.onBubbleLongClick(view, message) == true
                if (!handled) {
                    val body = message.body
                    if (body is EMTextMessageBody) {
                        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("message", body.message))
                        copyListener?.invoke()
                    }
                }
                true
            }
        }
    }

    private companion object {
        const val VIEW_TYPE_RECEIVED = 0
        const val VIEW_TYPE_SENT = 1
        const val VIEW_TYPE_IMAGE = 2

        /** A message sent this long after the one before shows its time. */
        const val TIME_GAP_MS = 5 * 60 * 1000L
    }
}
