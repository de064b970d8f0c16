package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup

class PrivacyDialog(
    context: Context,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) : WrapContentPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // Each caller callback runs before the popup is dismissed.
                PrivacyDialogContent(
                    onConfirm = {
                        onConfirm.invoke()
                        this@PrivacyDialog.dismiss()
                    },
                    onCancel = {
                        onCancel.invoke()
                        this@PrivacyDialog.dismiss()
                    }
                )
            }
        }.inPopupWindow(context)

        this.setContentView(composeView)
        // Back press and outside taps are both disabled, so the user can only leave through
        // confirm or cancel.
        this.setBackPressEnable(false)
        this.setOutSideDismiss(false)
        this.setPopupGravity(Gravity.CENTER)
    }
}
