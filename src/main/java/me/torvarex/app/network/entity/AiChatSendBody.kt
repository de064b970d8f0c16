/*
 * Request body for a chat send: only the session id is required, while contents, scene, parameters
 * and function code may be omitted.
 */
package me.torvarex.app.network.entity

data class AiChatSendBody(
    val sessionId: String,
    val contents: List<Content>? = null,
    val scene: String? = null,
    val parameters: Parameters? = null,
    val functionCode: String? = null
) {
    /**
     * One content item, with its text and content type both optional.
     */
    data class Content(
        val content: String? = null,
        val contentType: String? = null
    )
    data class Parameters(
        val type: String? = null,
        val style: String? = null,
        val size: String? = null,
    )
}
