package me.torvarex.app.gallery.components

import android.content.Context
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.gallery.launcher.CaptureType
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

class CaptureTypeDialog(
    context: Context,
    onResult: (CaptureType) -> Unit
) : BottomSheetPopup(context) {
    init {
        val composeView = ComposeView(context)
        composeView.setContent {
            // Keyed on the callback and this dialog so the handler is rebuilt only when either
            // changes; the result is delivered before the sheet closes.
            val onSelect = remember(onResult, this) {
                { type: CaptureType ->
                    onResult(type)
                    dismiss()
                }
            }
            // Stable lambda for the content's close action.
            val onDismiss = remember(this) { { dismiss() } }
            CaptureTypeContent(onSelect, onDismiss)
        }
        setContentView(
            composeView.inPopupWindow(context)
        )
    }
}
