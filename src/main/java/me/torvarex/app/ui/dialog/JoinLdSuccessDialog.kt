package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * @Description:发布成功弹窗
 */
class JoinLdSuccessDialog(context: Context, onConfirm: (() -> Unit)? = null) :
    WrapContentPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // onConfirm is optional. The popup is dismissed after it runs, or on its own when
                // it is null.
                PublishSuccessContent(
                    onConfirm = {
                        onConfirm?.invoke()
                        dismiss()
                    }, // 点击确认时触发的回调
                    onCancel = { dismiss() }
                )
            }
        }
        // 将 ComposeView 添加到 PopupWindow
        setContentView(composeView.inPopupWindow(context))

        popupGravity = Gravity.CENTER
        // Outside taps are ignored, so only the buttons or the back key close the popup.
        isOutSideDismiss = false
        isBackPressEnable = true
    }
}
