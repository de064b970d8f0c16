package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

class PublishDateTimePickDialog(
    context: Context,
    private val confirm: (Pair<Long, Long>) -> Unit,
) : BottomSheetPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // The trailing lambda passes the picked pair to confirm before dismissing, while
                // onDismiss closes without calling confirm.
                DateTimePickContent(onDismiss = { dismiss() }) {
                    confirm(it)
                    dismiss()
                }
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }
}
