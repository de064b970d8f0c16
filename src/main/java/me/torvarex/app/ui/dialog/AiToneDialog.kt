package me.torvarex.app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

/**
 * AI 语气选择对话框
 *
 */
@SuppressLint("ViewConstructor")
class AiToneDialog(
    context: Context,
    selectedTone: AiTone,
    onSelected: (tone: AiTone) -> Unit,
) : BottomSheetPopup(context) {
    init {
        setContentView(inPopupWindow(ComposeView(context).apply {
            setContent {
                // selectedTone is fixed at construction. A pick calls onSelected before dismiss;
                // the other callback only dismisses.
                AiToneContent(selectedTone, {
                    onSelected(it)
                    dismiss()
                },{
                    dismiss()
                })
            }
        }, context))
    }
}
