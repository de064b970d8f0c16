/*
 * Hides loading, then emits Success on buyAiCreateCountStateFlow only when isPayLz is exactly
 * true; false or null emits Error.
 */
package me.torvarex.app.ui.publish

import com.blankj.utilcode.util.StringUtils
import me.torvarex.app.R
import me.torvarex.app.network.entity.BuyAiCreateCountBean

internal suspend fun PublishViewModel.handleBuyAiCreateCount(bean: BuyAiCreateCountBean) {
    dismissLoading()
    if (bean.isPayLz == true) {
        buyAiCreateCountStateFlow.emit(
            BuyAiCreateCountState.Success
        )
    } else {
        // Without a server message, the generic network error string is shown instead.
        val errMsg = bean.message ?: StringUtils.getString(R.string.network_error)
        buyAiCreateCountStateFlow.emit(
            BuyAiCreateCountState.Error(errMsg)
        )
    }
}
