package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

/**
 * count stays a String here and is passed through without parsing or range checks.
 */
class PublishActivityPeopleSettingDialog(
    context: Context,
    private val unlimited: Boolean,
    private val count: String,
    private val confirm: (Boolean, String) -> Unit
) : BottomSheetPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // confirm gets the values before dismiss runs, while onDismiss closes the popup
                // without calling confirm.
                ActivityPeopleSettingContent(
                    unlimited = unlimited,
                    count = count,
                    onDismiss = { dismiss() },
                    onConfirm = { u, peopleCount ->
                        confirm(u, peopleCount)
                        dismiss()
                    }
                )
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }

}
