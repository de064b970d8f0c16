/*
 * Forwards the typed text to the view model as a RAG message.
 */
package me.torvarex.app.ui.chat

internal class RagMessageSender(
    private val viewModel: AiChatViewModel,
) : (String) -> Unit {
    override fun invoke(textMessage: String) {
        viewModel.sendRagMessage(textMessage)
    }
}
