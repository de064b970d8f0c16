/*
 * Logs each request and its response as one boxed text block under the Logcat tag "NetInfo".
 * intercept records the method, URL, headers and, for textual content types, the whole request
 * body. It then times chain.proceed and appends the status, elapsed milliseconds and response
 * body. The response body is pulled fully into the source's buffer and read from a clone, so the
 * caller still receives it. Streaming responses (event-stream or chunked) are passed on without
 * their body being read, and a failing call is logged and then rethrown. isBodyLoggable decides
 * which content types are printed, and prettyPrintJson indents JSON text.
 */
package me.torvarex.app.network.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.TimeUnit

class NetInfoLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // 1. 初始化日志构建器，开始打印请求信息
        val logBuilder = StringBuilder()

        logBuilder.append(" \n")
        logBuilder.append("┌────────────────── Request ──────────────────\n")

        // --- 打印请求信息 ---
        val requestBody = request.body
        // 打印 Method 和 URL
        logBuilder.append("│ ---> ${request.method} ${request.url}")
            .append("\n│\n")

        // 打印 Headers
        val headers = request.headers
        if (headers.size > 0) {
            logBuilder.append("│ Headers:\n")
            // One line per name/value pair, so a repeated header name appears once for each of its
            // values.
            for (i in 0 until headers.size) {
                logBuilder.append("│ - ${headers.name(i)}: ${headers.value(i)}")
                    .append('\n')
            }
        }

        // 打印 Body
        if (requestBody != null && requestBody.contentType() != null) {
            val contentType = requestBody.contentType()
            logBuilder.append("│ Content-Type: $contentType").append('\n')

            try {
                // contentLength returns -1 when the length is unknown; an IOException is logged as
                // [Unknown] instead.
                val contentLength = requestBody.contentLength()
                logBuilder.append("│ Content-Length: $contentLength").append('\n')
            } catch (e: IOException) {
                logBuilder.append("│ Content-Length: [Unknown]").append('\n')
            }

            // 文件/非文本类型不打印内容
            val contentTypeStr = contentType?.toString()
            if (isBodyLoggable(contentTypeStr)) {
                val buffer = Buffer()
                // The body is copied into a local buffer only for logging; the request passed to
                // proceed is the original object.
                requestBody.writeTo(buffer)

                val charset: Charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                // 读取请求体的全部内容进行处理
                val bodyString = buffer.readString(charset)
                logBuilder.append("│ Body:\n")
                prettyPrintJson(bodyString).lines().forEach {
                    logBuilder.append("│  $it").append('\n')
                }

            } else {
                logBuilder.append("│ Body: [Omitted file or binary body]").append('\n')
            }
        } else {
            logBuilder.append("│ Body: [None]").append('\n')
        }


        // 1. Finish Request Phase
        // 准备开始网络请求计时
        logBuilder.append("├─────────────────────────────────────────────\n")
        val startNs = System.nanoTime()

        val response = try {
            // 执行网络请求
            chain.proceed(request)
        } catch (e: Exception) {
            // 2. Error Catching Phase
            // 如果请求发生异常，打印错误信息并抛出给上一层
            logBuilder.append("│ Failed: $e").append("\n└────────────────── End Request ──────────────────\n")
            // Emitting the log before rethrowing means failed calls are still logged; the caller
            // gets the same exception.
            Log.i("NetInfo", logBuilder.toString())
            throw e
        }

        // 3. Response Received Phase
        // 计算耗时
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        // 检查 Content-Type 和 Transfer-Encoding
        val contentTypeHeader = response.headers["Content-Type"]
        val transferEncoding = response.headers["Transfer-Encoding"]

        // 检查流式响应 (Streaming)
        val isStreaming = (contentTypeHeader != null && contentTypeHeader.contains("text/event-stream", ignoreCase = true)) ||
                "chunked".equals(transferEncoding, ignoreCase = true)

        // A streamed body is not read here, because buffering it would wait until the stream ends;
        // the elapsed time is recomputed at this point.
        if (isStreaming) {
            logBuilder.append("│ Body: [Omitted due to streaming response]").append('\n')
            logBuilder.append("└───────────── End Request (${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)}ms, streaming body)─────────────")
                .append('\n')
            Log.i("NetInfo", logBuilder.toString())
            return response
        }

        val responseBodyResponse = response.body!!

        // source.request(Long.MAX_VALUE) below loads the entire body into the source's buffer, and
        // reading source.buffer does not consume the source, so the downstream reader still sees
        // every byte.
        val source: BufferedSource = responseBodyResponse.source()

        // OKHTTP 由于流式处理的特性，需要显式请求整个 body 才能进行缓存。
        source.request(Long.MAX_VALUE)

        // 获取内存中的缓冲区
        val buffer = source.buffer

        // 处理 GZIP 解码
        val encoding = response.headers["Content-Encoding"]
        // For gzip, a clone is decompressed and the shared buffer is cleared and refilled with the
        // decoded bytes, so the later read and the reported size use the decompressed text.
        if ("gzip".equals(encoding, ignoreCase = true)) {
            GzipSource(buffer.clone()).use { gzippedResponseBody ->
                buffer.clear()
                buffer.writeAll(gzippedResponseBody)
            }
        }

        // 记录响应 Code 和 Message
        val responseCode = response.code
        val responseMessage = response.message

        logBuilder.append("│ <--- $responseCode $responseMessage (${tookMs}ms)")
            .append("\n│\n")

        // 处理 Body 打印
        if (response.promisesBody()) {
            val bodyType = responseBodyResponse.contentType()
            val bodyTypeStr = bodyType?.toString()

            if (isBodyLoggable(bodyTypeStr)) {
                // 读取响应体的全部内容进行处理
                val charset: Charset = bodyType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                // Reading from a clone leaves the buffer's bytes in place.
                val responseString = buffer.clone().readString(charset)
                // 打印完整 Body
                logBuilder.append("│ Body:\n")
                prettyPrintJson(responseString).lines().forEach {
                    logBuilder.append("│  $it").append('\n')
                }

            } else {
                logBuilder.append("│ Body: [Omitted file or binary body]").append('\n')
            }
        } else {
            logBuilder.append("│ Body: [None]").append('\n')
        }


        val endNs = System.nanoTime()
        // buffer.size counts the bytes held after any gzip decoding, not the bytes sent over the
        // wire.
        logBuilder.append("└───────────── End Request (${TimeUnit.NANOSECONDS.toMillis(endNs - startNs)}ms, ${buffer.size}-byte body)─────────────")
            .append('\n')

        // 最终输出日志
        Log.i("NetInfo", logBuilder.toString())

        return response
    }

    // 判断是否应该打印 Body 的辅助方法
    private fun isBodyLoggable(bodyTypeStr: String?): Boolean {
        // A missing content type is never printed. "application/json; charset=utf-8" matches
        // "json", while "image/png" and "multipart/form-data" match none of the terms.
        if (bodyTypeStr == null) return false

        val ct = bodyTypeStr.lowercase(Locale.ROOT)

        return ct.contains("json") ||
                ct.contains("xml") ||
                ct.contains("html") ||
                ct.contains("text") ||
                ct.contains("x-www-form-urlencoded") // 表单数据可打印
    }

    // 简单的 JSON 美化打印，同时处理转义字符
    private fun prettyPrintJson(raw: String): String {
        // Objects and arrays are re-indented by two spaces and "\/" is unescaped. A quoted string
        // is read as a JSON string value by wrapping it as {"key":...}; for example "{\"a\":1}" in
        // quotes unwraps to {"a":1}, which is then formatted recursively. Any parse failure
        // returns the raw text with only "\/" replaced.
        return try {
            val trimmed = raw.trim()
            when {
                // 标准 JSON 对象
                trimmed.startsWith("{") -> {
                    val json = JSONObject(trimmed)
                    return json.toString(2).replace("\\/", "/")
                }
                // JSON 数组
                trimmed.startsWith("[") -> {
                    val json = JSONArray(trimmed)
                    return json.toString(2).replace("\\/", "/")
                }
                // 如果是被双引号包裹的字符串（转义后的JSON）
                trimmed.startsWith("\"") && trimmed.endsWith("\"") -> {
                    // 解析出真正的内容
                    val inner = JSONObject("{\"key\":$trimmed}").getString("key")
                    // Recursion happens only when unwrapping changed the text, which keeps it from
                    // repeating on the same input.
                    if (inner != raw) {
                        // 递归尝试美化内部的JSON
                        return prettyPrintJson(inner)
                    }
                }
            }

            raw.replace("\\/", "/")
        } catch (e: Exception) {
            // 如果解析失败，则返回原始字符串，同时也进行转义处理
            raw.replace("\\/", "/")
        }
    }
}
