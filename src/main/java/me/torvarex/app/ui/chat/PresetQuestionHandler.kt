/*
 * Sends a preset question's content through sendRagMessage when its code is null or empty, else
 * through sendFuncMessage with the code; a null content sends nothing.
 */
package me.torvarex.app.ui.chat

internal class PresetQuestionHandler(
    private val viewModel: AiChatViewModel,
) : (PresetQuestion) -> Unit {
    override fun invoke(question: PresetQuestion) {
        if (question.code.isNullOrEmpty()) {
            viewModel.sendRagMessage(question.content ?: return)
        } else {
            viewModel.sendFuncMessage(question.content ?: return, question.code)
        }
    }
}
