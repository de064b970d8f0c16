/*
 * Asks the view model to reload the answer for this message's chat entity.
 */
package me.torvarex.app.ui.chat

internal class ReloadAnswerAction(
    private val viewModel: AiChatViewModel,
    private val message: AiChatMessageUiModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.reloadAnswer(message.chatEntity)
    }
}
