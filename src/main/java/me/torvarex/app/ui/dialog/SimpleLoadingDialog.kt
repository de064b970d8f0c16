/*
 * A loading popup that shows only a spinner and meets ICommonLoadingDialog, accepting a message
 * but displaying none.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.ICommonLoadingDialog
import me.torvarex.app.ui.dialog.base.WrapContentPopup

class SimpleLoadingDialog(context: Context) : WrapContentPopup(context), ICommonLoadingDialog {

    init {
        val view = ComposeView(context).apply {
            setContent {
                CircularProgressIndicator()
            }
        }
        setContentView(view.inPopupWindow(context))
        setPopupGravity(17)
        setOutSideTouchable(false)
        setOutSideDismiss(false)
        setBackPressEnable(false)
        setBackgroundColor(0)
    }

    /**
     * The isShowing check means repeated calls while visible don't show the popup again; the
     * message goes to updateMessage, which ignores it.
     */
    override fun showLoading(message: String) {
        updateMessage(message)
        if (!isShowing) {
            showPopupWindow()
        }
    }

    /**
     * Hides the popup through dismiss, no matter how many showLoading calls came before it.
     */
    override fun dismissLoading() {
        dismiss()
    }

    override fun updateMessage(message: String) {
        // No message is displayed.
    }
}
