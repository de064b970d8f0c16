// Stand-in for the app's AI service (its real model can't be had): answers the AI chat from a small
// knowledge base that tests or other calls fill, draws the images it is asked for and computes the
// statistics it is asked for from the backend's state, streamed as server-sent events ("data: {json}"
// and a blank line per event, sent one by one), the way the chat's SSE reader takes them.
package stubserver

import com.google.gson.Gson
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.WeakHashMap
import javax.imageio.ImageIO
import java.util.concurrent.ConcurrentHashMap

class AiState {
    /** Knowledge-base documents: a keyword and the markdown answer given when a question names it. */
    val documents = ConcurrentHashMap<String, String>()

    /** The questions asked, by the app's session id, oldest first. */
    val questions = ConcurrentHashMap<String, MutableList<String>>()
}

private val aiStates = WeakHashMap<Backend, AiState>()

val Backend.ai: AiState get() = synchronized(aiStates) { aiStates.getOrPut(this) { AiState() } }

/** Characters sent in each event of a streamed answer, and the pause between two events. */
private const val CHUNK = 8
private const val EVENT_PAUSE_MS = 150L

internal fun Backend.aiRoutes() {
    route("POST", "c/v1/ai-agent/dialog/conversation") { req, session ->
        val scene = req.string("scene")
        @Suppress("UNCHECKED_CAST")
        val contents = (req.json["contents"] as? List<Map<String, Any?>>).orEmpty()
        val question = contents.filter { it["contentType"] == "text" }.joinToString("\n") { it["content"]?.toString().orEmpty() }
        val sessionId = req.string("sessionId").orEmpty()
        ai.questions.getOrPut(sessionId) { mutableListOf() } += question
        val answer = ai.documents.entries.filter { question.contains(it.key) }.joinToString("\n\n") { it.value }
            .ifEmpty { "知识库中没有与「$question」相关的内容。" }
        val pieces = answer.chunked(CHUNK)
        val user = session!!.user
        val events = when (scene) {
            // A RAG event carries the whole answer so far, as a list of referenced parts.
            "RAG" -> pieces.indices.map { i ->
                mapOf("outputType" to "RAG", "content" to Gson().toJson(listOf(mapOf("answer" to pieces.take(i + 1).joinToString(""), "type" to "TEXT"))))
            }
            // A GEN_TXT event carries only its new piece; the app joins them.
            "GEN_TXT" -> pieces.map { mapOf("outputType" to "GEN_TXT", "content" to it) }
            // A GEN_IMG event carries the drawn image, stored with the files and served from OSS_HOST.
            "GEN_IMG" -> {
                @Suppress("UNCHECKED_CAST")
                val parameters = (req.json["parameters"] as? Map<String, Any?>).orEmpty()
                val image = drawImage(question, parameters["size"]?.toString().orEmpty(), parameters["style"]?.toString().orEmpty())
                val key = "aigc/${user.userKey}/${UUID.randomUUID()}.png"
                files[key] = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
                listOf(mapOf("outputType" to "GEN_IMG", "content" to Gson().toJson(mapOf("image" to OSS_HOST + key, "width" to image.width, "height" to image.height))))
            }
            // A FUNCTION event carries the statistic asked for, or the message text when the user has none.
            "FUNCTION" -> {
                val code = req.string("functionCode")
                val stat = when (code) {
                    "SOCIETY_STAT" -> societyStat(user)
                    "DISTRIBUTION_STAT" -> distributionStat(user)
                    else -> return@route fail(10005, "不支持的功能: $code")
                }
                listOf(mapOf("outputType" to "FUNCTION", "content" to Gson().toJson(stat + ("statType" to code))))
            }
            else -> return@route fail(10005, "不支持的场景: $scene")
        }
        val parts = events.map { "data: ${Gson().toJson(it)}\n\n".toByteArray() }
        Reply(200, "text/event-stream", parts.reduce { a, b -> a + b }, parts, EVENT_PAUSE_MS)
    }
}

/** Background colours of the printer's styles; another style takes one made from its name. */
private val styleColors = mapOf(
    "极简" to Color(0xF5F5F5), "复古" to Color(0xD8C3A5), "蒸汽" to Color(0xB08D57),
    "水墨" to Color(0xDDDDDD), "扁平" to Color(0x8EC5FC), "工笔画" to Color(0xF2D7C9),
)

/**
 * Draws the picture for a prompt: the size's ratio ("9:16抖音") with its long side 1024 px, the
 * style's background, and one disc per character of the prompt, placed and coloured by the character.
 */
private fun drawImage(prompt: String, size: String, style: String): BufferedImage {
    val ratio = Regex("(\\d+):(\\d+)").find(size)?.destructured?.let { (w, h) -> w.toInt() to h.toInt() } ?: (1 to 1)
    val long = 1024
    val width = long * ratio.first / maxOf(ratio.first, ratio.second)
    val height = long * ratio.second / maxOf(ratio.first, ratio.second)
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = styleColors[style] ?: Color(style.hashCode() or 0x808080)
    g.fillRect(0, 0, width, height)
    prompt.forEachIndexed { i, c ->
        val code = c.code * 31 + i
        val r = width / 8 + code % (width / 8)
        g.color = Color(code * 2654435761L.toInt() and 0xFFFFFF)
        g.fillOval(code * 7 % width - r / 2, code * 13 % height - r / 2, r, r)
    }
    g.dispose()
    return image
}

/** The user's territory figures over the societies they joined, or the message when they joined none. */
private fun Backend.societyStat(user: User): Map<String, Any?> {
    val joined = society.societies.filter { user.userKey in it.members }
    if (joined.isEmpty()) return mapOf("message" to "你还没有加入领地，加入领地后即可查看领地数据。")
    val members = joined.sumOf { it.members.size }
    return mapOf("data" to mapOf(
        "totalMembers" to members, "generalTotalMembers" to members,
        "statDate" to System.currentTimeMillis(),
    ))
}

/** The user's sales figures from their wallet when they are a promoter, or the message otherwise. */
private fun Backend.distributionStat(user: User): Map<String, Any?> {
    val wallet = userCenter.wallet(user)
    if (wallet.promoter == 0) return mapOf("message" to "你还没有带货数据，成为带货达人后即可查看。")
    return mapOf("data" to mapOf("totalEstimatedCommission" to wallet.income, "statDate" to System.currentTimeMillis()))
}
