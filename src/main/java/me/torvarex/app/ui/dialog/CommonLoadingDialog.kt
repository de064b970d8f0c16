/*
 * Builds a centred popup whose Compose content reads a message held in state, so showLoading and
 * updateMessage change the text without rebuilding the view.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.ICommonLoadingDialog
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * A spinner with a message under it; the message can be changed while it shows. Only
 * dismissLoading closes it.
 */
class CommonLoadingDialog(context: Context, message: String) : WrapContentPopup(context), ICommonLoadingDialog {

    /**
     * This is Compose state read inside setContent; writing to it recomposes the shown content.
     */
    private val message = mutableStateOf(message)

    init {
        // The content is set once here, and every later change goes through the message state.
        val view = ComposeView(context).apply {
            setContent {
                Column(
                    modifier = Modifier
                        .background(Color(0xCC000000), RoundedCornerShape(10.dp))
                        .padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = Color.White)
                    // An empty message hides both the spacer and the text, leaving only the
                    // spinner.
                    if (this@CommonLoadingDialog.message.value.isNotEmpty()) {
                        SpacerV(12.dp)
                        Text(text = this@CommonLoadingDialog.message.value, color = Color.White, fontSize = 14.sp)
                    }
                }
            }
        }
        setContentView(view.inPopupWindow(context))
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
        setBackPressEnable(false)
        // Passes colour 0, which is fully transparent.
        setBackgroundColor(0)
    }

    /**
     * Sets the message before showing and shows only when hidden, so a repeat call while the popup
     * is visible just swaps the text.
     */
    override fun showLoading(message: String) {
        updateMessage(message)
        if (!isShowing) {
            showPopupWindow()
        }
    }

    /**
     * Works whether or not the popup is showing. If it is hidden, the new text appears on the next
     * show.
     */
    override fun updateMessage(message: String) {
        this.message.value = message
    }

    override fun dismissLoading() {
        dismiss()
    }
}
