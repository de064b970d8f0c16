package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

/**
 * currentPrice may be null and is handed to the content as it is.
 */
class PublishPriceInputDialog(
    context: Context,
    currentPrice: String?,
    onConfirm: (String) -> Unit
) : BottomSheetPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // No onDismiss is passed, so this content only dismisses after onConfirm has
                // received the price.
                PriceInputContent(
                    currentPrice = currentPrice,
                    onConfirm = { price ->
                        onConfirm(price)
                        dismiss()
                    }
                )
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }

}
