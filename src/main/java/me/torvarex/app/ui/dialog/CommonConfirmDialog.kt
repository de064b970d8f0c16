/*
 * Builds a centered, masked confirmation popup whose Compose body is hosted inside the
 * WrapContentPopup base. The cancel and confirm handlers passed to ConfirmDialogContent run the
 * caller's callback first and then dismiss the popup, so either button closes the dialog after its
 * action.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.common.components.ConfirmDialogContent
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * 公用确认操作弹窗：点击屏幕不可隐藏、支持返回键取消
 */
class CommonConfirmDialog(
    context: Context,
    title: String = "",
    content: String = "",
    confirmText: String = "确认",
    cancelText: String = "取消",
    enableCancel: Boolean = false,
    cancelClick: (() -> Unit)? = null,
    confirmClick: () -> Unit
) : WrapContentPopup(context) {

    init {
        val popupView = ComposeView(context)
        popupView.setContent {
            ConfirmDialogContent(title, content, confirmText, cancelText, enableCancel, {
                cancelClick?.invoke()
                // Dismissal follows the optional cancel callback, so a null cancelClick still
                // closes the popup.
                dismiss()
            }, {
                confirmClick()
                dismiss()
            })
        }
        setContentView(popupView.inPopupWindow(context))
        setOutSideDismiss(false)
        setBackPressEnable(true)
        popupGravity = Gravity.CENTER
        setOverlayMask(true)
    }
}
