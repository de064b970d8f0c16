package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import me.torvarex.app.ui.publish.VisibleScope

class PublishVisibleScopeDialog(
    context: Context,
    currentScope: VisibleScope,
    onFilterConfirm: (VisibleScope) -> Unit
) : BottomSheetPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // No onDismiss is passed here, so this content only dismisses after
                // onFilterConfirm has received the chosen scope.
                PublishVisibleScopeContent(
                    currentScope = currentScope,
                    onConfirm = {
                        onFilterConfirm(it)
                        dismiss()
                    }
                )
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }

}
