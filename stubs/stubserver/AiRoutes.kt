// Stand-in for the app's AI service (its real model can't be had): answers the AI chat from a small
// knowledge base that tests or other calls fill, streamed as server-sent events ("data: {json}" and a
// blank line per event), the way the chat's SSE reader takes them.
package stubserver

import com.google.gson.Gson
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class AiState {
    /** Knowledge-base documents: a keyword and the markdown answer given when a question names it. */
    val documents = ConcurrentHashMap<String, String>()

    /** The questions asked, by the app's session id, oldest first. */
    val questions = ConcurrentHashMap<String, MutableList<String>>()
}

private val aiStates = WeakHashMap<Backend, AiState>()

val Backend.ai: AiState get() = synchronized(aiStates) { aiStates.getOrPut(this) { AiState() } }

/** Characters sent in each event of a streamed answer. */
private const val CHUNK = 8

internal fun Backend.aiRoutes() {
    route("POST", "c/v1/ai-agent/dialog/conversation") { req, _ ->
        val scene = req.string("scene")
        @Suppress("UNCHECKED_CAST")
        val contents = (req.json["contents"] as? List<Map<String, Any?>>).orEmpty()
        val question = contents.filter { it["contentType"] == "text" }.joinToString("\n") { it["content"]?.toString().orEmpty() }
        val sessionId = req.string("sessionId").orEmpty()
        ai.questions.getOrPut(sessionId) { mutableListOf() } += question
        val answer = ai.documents.entries.filter { question.contains(it.key) }.joinToString("\n\n") { it.value }
            .ifEmpty { "知识库中没有与「$question」相关的内容。" }
        val pieces = answer.chunked(CHUNK)
        val events = when (scene) {
            // A RAG event carries the whole answer so far, as a list of referenced parts.
            "RAG" -> pieces.indices.map { i ->
                mapOf("outputType" to "RAG", "content" to Gson().toJson(listOf(mapOf("answer" to pieces.take(i + 1).joinToString(""), "type" to "TEXT"))))
            }
            // A GEN_TXT event carries only its new piece; the app joins them.
            "GEN_TXT" -> pieces.map { mapOf("outputType" to "GEN_TXT", "content" to it) }
            else -> return@route fail(10005, "不支持的场景: $scene")
        }
        val body = events.joinToString("") { "data: ${Gson().toJson(it)}\n\n" }
        Reply(200, "text/event-stream", body.toByteArray())
    }
}
