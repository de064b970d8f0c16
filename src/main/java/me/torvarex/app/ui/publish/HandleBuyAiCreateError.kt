/*
 * Hides loading and emits the given message as an Error state.
 */
package me.torvarex.app.ui.publish

internal suspend fun PublishViewModel.handleBuyAiCreateError(errMsg: String) {
    dismissLoading()
    buyAiCreateCountStateFlow.emit(
        BuyAiCreateCountState.Error(errMsg)
    )
}
