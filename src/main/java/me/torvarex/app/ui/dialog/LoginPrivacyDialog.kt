package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup

class LoginPrivacyDialog(
    context: Context,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) : WrapContentPopup(context) {
    /**
     * Back press and outside taps are both disabled, so the dialog closes only through confirm or
     * cancel, each of which runs its callback before dismissing.
     */
    init {
        val contentView = ComposeView(context).apply {
            setContent {
                LoginPrivacyDialogContent(
                    onConfirm = {
                        onConfirm()
                        dismiss()
                    },
                    onCancel = {
                        onCancel()
                        dismiss()
                    },
                )
            }
        }

        setContentView(contentView.inPopupWindow(context))
        setBackPressEnable(false)
        setOutSideDismiss(false)
        popupGravity = Gravity.CENTER
    }
}
