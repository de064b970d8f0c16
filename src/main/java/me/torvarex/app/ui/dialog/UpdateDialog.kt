package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.UpdateInfoBean
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import me.torvarex.app.utils.AppUpdateManager

class UpdateDialog(
    c: Context,
    updateInfoBean: UpdateInfoBean,
    appUpdateManager: AppUpdateManager,
    onClose: () -> Unit
) : WrapContentPopup(c) {
    /**
     * Outside taps and the back key cannot close this dialog, so it closes only through
     * UpdateContent's close callback. That callback calls onClose before dismiss.
     */
    init {
        setContentView(ComposeView(c).apply {
            setContent {
                UpdateContent(updateInfoBean, appUpdateManager) {
                    onClose()
                    dismiss()
                }
            }
        }.inPopupWindow(c))
        setOutSideDismiss(false)
        setOutSideTouchable(false)
        setBackPressEnable(false)
        setPopupGravity(Gravity.CENTER)
    }
}
