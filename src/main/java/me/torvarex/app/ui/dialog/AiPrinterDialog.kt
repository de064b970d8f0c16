package me.torvarex.app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * AI 生成对话框
 *
 */
@SuppressLint("ViewConstructor")
class AiPrinterDialog(
    context: Context,
    onSend: (Pair<String, String>, String) -> Unit,
) : WrapContentPopup(context) {
    init {
        setContentView(
            inPopupWindow(
                ComposeView(context).apply {
                    setContent {
                        // The send callback forwards the size/style pair and content before
                        // dismissing; the second callback dismisses without sending anything.
                        AiPrinterContent({ sizeAndStyle, content ->
                            onSend(sizeAndStyle, content)
                            dismiss()
                        }, { dismiss() })
                    }
                }, context
            )
        )

        // The popup is centered on screen.
        popupGravity = Gravity.CENTER
        setKeyboardAdaptive(true)
    }
}
