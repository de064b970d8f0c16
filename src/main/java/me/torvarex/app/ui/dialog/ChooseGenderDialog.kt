package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

/**
 * Bottom sheet for choosing a gender; picking one reports it to the caller, then closes the sheet.
 */
class ChooseGenderDialog(
    context: Context,
    onClick: (gender: UserInfo.Gender) -> Unit
) : BottomSheetPopup(context) {

    init {
        setContentView(inPopupWindow(ComposeView(context).apply {
            setContent {
                // Dismissing without a choice only closes the sheet and never calls onClick.
                ChooseGenderContent(
                    onClick = {
                        onClick(it)
                        dismiss()
                    },
                    onDismiss = {
                        dismiss()
                    }
                )
            }
        }, context))
    }

}
