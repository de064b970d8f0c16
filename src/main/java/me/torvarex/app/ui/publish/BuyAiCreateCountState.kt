/*
 * A sealed set of states for one purchase flow: a dialog carrying a Double and goods info, a low
 * balance, an error message, or success.
 */
package me.torvarex.app.ui.publish

import me.torvarex.app.network.entity.AiCreateGoodsInfoBean

sealed class BuyAiCreateCountState {
    data class ShowDialog(val lde: Double, val goodsInfo: AiCreateGoodsInfoBean) :
        BuyAiCreateCountState()

    data object LowBalance : BuyAiCreateCountState()
    data class Error(val message: String) : BuyAiCreateCountState()
    data object Success : BuyAiCreateCountState()
}
