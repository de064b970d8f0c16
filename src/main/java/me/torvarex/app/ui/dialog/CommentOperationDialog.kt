package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

class CommentOperationDialog(
    context: Context,
    bean: SocietyCommentBean,
    onClick: (pos: Int) -> Unit
) : BottomSheetPopup(context) {

    init {
        setContentView(inPopupWindow(ComposeView(context).apply {
            setContent {
                // Choosing an option passes its position to onClick before closing; cancelling
                // only dismisses, so onClick never fires.
                CommentOperationContent(
                    bean = bean,
                    onDismiss = {
                        dismiss()
                    },
                    onClick = {
                        onClick.invoke(it)
                        dismiss()
                    }
                )
            }
        }, context))
    }
}
