/*
 * Wraps the POI guide composable in a popup: the ComposeView goes through inPopupWindow and
 * becomes the popup's content, and any tap on the overlay dismisses it.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup

class PoiSheetGuideDialog(context: Context) : WrapContentPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                PoiSheetGuideContent(
                    onDismiss = { dismiss() }
                )
            }
        }.inPopupWindow(context)

        this.setContentView(composeView)
    }
}
