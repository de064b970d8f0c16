package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.AiCreateGoodsInfoBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup

class BuyAiCreateCountDialog(context: Context, lde: Double, goodsInfoBean: AiCreateGoodsInfoBean, onBuy: () -> Unit) : BottomSheetPopup(context) {

    init {
        contentView = ComposeView(context).apply {
            setContent {
                // Pay runs onBuy before dismissing; the close button only dismisses, so onBuy
                // never fires from it.
                BuyAiCreateCountContent(lde, goodsInfoBean, onClose = {
                    dismiss()
                }, onPay = {
                    onBuy()
                    dismiss()
                })
            }
        }.inPopupWindow(context)
    }
}
