/*
 * Turns a response body into a cold flow of server-sent-event data payloads, one string per
 * non-empty data line, and closes the body when reading ends.
 */
package me.torvarex.app.ui.chat

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.ResponseBody

fun ResponseBody.toSseFlow(): Flow<String> = flow {
    use { body ->
        val reader = body.source()
        while (!reader.exhausted()) {
            // Checks between lines so a cancelled collector stops reading.
            currentCoroutineContext().ensureActive()
            val line = reader.readUtf8Line() ?: break
            // Lines such as event, id, comments or blanks are skipped.
            if (!line.startsWith("data:")) continue
            val content = line.removePrefix("data:").trim()
            // The end marker stops the stream, as does reaching the end of the body.
            if (content.equals("[DONE]", ignoreCase = true)) break
            if (content.isNotEmpty()) {
                emit(content)
                LogUtils.dTag("fansangg", "toSseFlow: content = $content")
            }
        }
    }
}
