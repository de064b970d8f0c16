/*
 * Hosts PublishServerTypesContent in a bottom sheet and passes it the ApiService and a dismiss
 * callback. The confirmed name and type are forwarded to the caller before the sheet dismisses.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

class PublishServerTypesDialog(
    context: Context,
    private val apiService: ApiService,
    private val confirm: (String, Int) -> Unit
) : BottomSheetPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // The caller's confirm runs first and the sheet then dismisses itself. The
                // separate dismiss lambda closes the sheet without calling confirm.
                PublishServerTypesContent(
                    apiService = apiService,
                    dismiss = { dismiss() },
                    onConfirm = { serverName, serverType ->
                        confirm(serverName, serverType)
                        dismiss()
                    }
                )
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }
}
