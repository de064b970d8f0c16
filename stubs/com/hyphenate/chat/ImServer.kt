// Stand-in for the Easemob (Hyphenate) IM SDK: its calls to the IM server, which the backend
// stand-in answers (stubs/stubserver/ImRoutes.kt). Each call carries the signed-in user's IM token.
package com.hyphenate.chat

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal object ImServer {
    /** The IM server (stubs/stubserver/hosts points it at the backend stand-in). */
    const val HOST = "https://im.webapp.example/"

    /** Posts body as JSON to path; the data of the answer, or an IOException when it failed. */
    fun call(path: String, token: String?, body: Map<String, Any?>): Any? =
        request(path, token, "application/json", Gson().toJson(body).toByteArray())

    /** Uploads a file; the address it is served from. */
    fun upload(token: String?, bytes: ByteArray, mimeType: String): String =
        (request("im/files", token, mimeType, bytes) as Map<*, *>)["url"] as String

    private fun request(path: String, token: String?, contentType: String, bytes: ByteArray): Any? {
        val connection = URL(HOST + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 5_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Content-Type", contentType)
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            connection.outputStream.use { it.write(bytes) }
            val text = connection.inputStream.use { it.readBytes().decodeToString() }
            val answer = Gson().fromJson(text, Map::class.java)
            val code = (answer["code"] as? Number)?.toInt() ?: -1
            if (code != 0) throw IOException("IM server error $code: ${answer["msg"]}")
            return answer["data"]
        } finally {
            connection.disconnect()
        }
    }
}
