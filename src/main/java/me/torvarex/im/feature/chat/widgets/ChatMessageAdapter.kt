package me.torvarex.im.feature.chat.widgets

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil3.load
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import me.torvarex.im.R
import me.torvarex.im.feature.chat.interfaces.OnMessageItemClickListener
import me.torvarex.im.widget.ChatUIKitImageView

/**
 * Rows of the message list, oldest first: the avatar on the sender's side and a bubble with the
 * text or the picture. Messages of the signed-in user are on the right.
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
     * Puts older messages (oldest first) in front of the loaded ones.
     */
    fun addOlderMessages(older: List<EMMessage>) {
        if (older.isEmpty()) return
        messages.addAll(0, older)
        notifyItemRangeInserted(0, older.size)
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        val sent = message.from == null || message.from == EMClient.getInstance().currentUser
        val image = message.type == EMMessage.Type.IMAGE
        return (if (sent) VIEW_TYPE_SENT else VIEW_TYPE_RECEIVED) or (if (image) VIEW_TYPE_IMAGE else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(parent.context, viewType and VIEW_TYPE_SENT != 0, viewType and VIEW_TYPE_IMAGE != 0)

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(messages[position])
    }

    inner class MessageViewHolder(
        context: Context,
        private val sent: Boolean,
        private val image: Boolean,
    ) : RecyclerView.ViewHolder(LinearLayout(context)) {

        private val row = itemView as LinearLayout

        private val avatar = TextView(context).apply {
            id = R.id.iv_userhead
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (sent) Color.BLACK else Color.parseColor("#8A8FA3"))
            }
        }

        private val textBubble = TextView(context).apply {
            id = R.id.bubble
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(if (sent) Color.WHITE else Color.BLACK)
            background = GradientDrawable().apply {
                setColor(if (sent) Color.BLACK else Color.WHITE)
                cornerRadius = dp(context, 12).toFloat()
            }
            setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8))
            maxWidth = dp(context, 240)
        }

        private val imageBubble = ChatUIKitImageView(context).apply {
            id = R.id.image
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            maxWidth = dp(context, 160)
            maxHeight = dp(context, 240)
        }

        init {
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = if (sent) Gravity.END else Gravity.START
            row.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
            row.setPadding(dp(context, 12), dp(context, 6), dp(context, 12), dp(context, 6))
            val avatarSize = dp(context, 40)
            val bubble: View = if (image) imageBubble else textBubble
            val bubbleParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp(context, 8)
                marginEnd = dp(context, 8)
            }
            if (sent) {
                row.addView(bubble, bubbleParams)
                row.addView(avatar, LinearLayout.LayoutParams(avatarSize, avatarSize))
            } else {
                row.addView(avatar, LinearLayout.LayoutParams(avatarSize, avatarSize))
                row.addView(bubble, bubbleParams)
            }
        }

        fun bind(message: EMMessage) {
            val userId = message.from
            avatar.text = userId?.firstOrNull()?.uppercase() ?: "?"
            avatar.setOnClickListener { messageItemClickListener?.onUserAvatarClick(userId) }
            avatar.setOnLongClickListener {
                messageItemClickListener?.onUserAvatarLongClick(userId)
                true
            }
            val bubble: View = if (image) imageBubble else textBubble
            when (val body = message.body) {
                is EMTextMessageBody -> textBubble.text = body.message
                is EMImageMessageBody -> imageBubble.load(body.thumbnailUrl)
                else -> Unit
            }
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

        fun dp(context: Context, value: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()
    }
}
