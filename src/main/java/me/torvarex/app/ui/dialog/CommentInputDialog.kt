package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

/**
 * 评论输入框
 */
class CommentInputDialog(
    context: Context,
    contentId: String?,
    bean: SocietyCommentBean?,
    onFinish: (String?, SocietyCommentBean?, content: String) -> Unit
) : BottomSheetPopup(context) {

    init {
        setContentView(inPopupWindow(ComposeView(context).apply {
            setContent {
                // With no bean this posts a new comment; otherwise it replies to that comment.
                // contentId and bean go back to onFinish unchanged.
                CommentInput(
                    hint = if (bean == null) "说点什么..." else "回复:${bean.nickName}",
                    onFinish = {
                        onFinish.invoke(contentId, bean, it)
                        dismiss()
                    }
                )
            }
        }, context))
        setKeyboardAdaptive(true)
        // Hiding the keyboard closes the dialog, so the input never stays open without it.
        setOnKeyboardChangeListener { _, show ->
            if (!show) dismiss()
        }
    }
}
