// Stand-in for the app's backend (its real server can't be had): an HTTPS server on this machine
// that answers the endpoints the app calls, with its own state (users, tokens, SMS codes, configs,
// files). The app's URLs stay as written; the JVM's hosts file (stubs/stubserver/hosts) points
// them here and its trust store holds this server's certificate (see pom.xml).
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request as the handlers see it: the path has the "/api/" prefix and doubled slashes removed. */
class Request(val method: String, val path: String, val headers: Map<String, String>, val bytes: ByteArray) {
    /** The {placeholders} of a templated route, in order. */
    var params: List<String> = emptyList()

    val json: Map<String, Any?> by lazy {
        val text = bytes.toString(Charsets.UTF_8)
        if (text.isBlank() || !text.trimStart().startsWith("{")) emptyMap()
        else @Suppress("UNCHECKED_CAST") (Gson().fromJson(text, Map::class.java) as Map<String, Any?>)
    }

    fun header(name: String): String? = headers[name.lowercase()]
    fun string(key: String): String? = json[key]?.toString()
}

/**
 * A raw answer: status, content type and body. Handlers usually return [ok] or [fail] instead.
 * A streamed answer sends its headers at once and then each of [parts] in turn, [pauseMs] apart.
 */
class Reply(val status: Int, val contentType: String, val body: ByteArray, val parts: List<ByteArray> = emptyList(), val pauseMs: Long = 0)

fun ok(data: Any? = null) = envelope(0, "success", data)
fun fail(code: Int, msg: String) = envelope(code, msg, null)
private fun envelope(code: Int, msg: String, data: Any?) =
    Reply(200, "application/json", Gson().toJson(mapOf("code" to code, "msg" to msg, "data" to data)).toByteArray())

class StubServer(private val port: Int = System.getProperty("stubserver.port", "443").toInt()) {
    val backend = Backend(this)
    private val logLines = mutableListOf<String>()
    private var server: HttpsServer? = null

    /** Everything the server logged, oldest first (SMS codes it sends are written here). */
    val log: List<String> get() = synchronized(logLines) { logLines.toList() }

    fun log(line: String) {
        synchronized(logLines) { logLines += line }
        System.getProperty("stubserver.log")?.let { File(it).appendText(line + "\n") }
        println("[stub-server] $line")
    }

    fun start(): StubServer = apply {
        val keystore = KeyStore.getInstance("PKCS12")
        val password = "changeit".toCharArray()
        File(System.getProperty("stubserver.keystore") ?: error("stubserver.keystore is not set"))
            .inputStream().use { keystore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keystore, password) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
        }
        log("listening on 127.0.0.1:$port")
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.replace(Regex("/+"), "/").removePrefix("/").removePrefix("api/")
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val request = Request(exchange.requestMethod, path, headers, exchange.requestBody.readBytes())
        val signed = signature(request, exchange.requestURI.rawPath)
        val reply = if (signed == false) fail(10010, "签名校验失败")
        else runCatching { backend.handle(request) }.getOrElse { fail(500, it.message ?: "server error") }
        log("${request.method} /$path${if (signed == true) " (signed)" else ""} -> ${reply.status} ${if (reply.contentType == "application/json") reply.body.decodeToString().take(200) else "${reply.body.size} bytes"}")
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        if (reply.parts.isNotEmpty()) {
            exchange.sendResponseHeaders(reply.status, 0)
            // A client that stops reading (the user cut the answer short) ends the stream.
            runCatching {
                exchange.responseBody.use { out ->
                    reply.parts.forEachIndexed { i, part -> if (i > 0) Thread.sleep(reply.pauseMs); out.write(part); out.flush() }
                }
            }.onFailure { log("${request.method} /$path: stream closed by the client") }
            return
        }
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
    }

    /**
     * Checks the app's apiSignature header: AES/CBC of "METHOD\npath\ntimestamp\nnonce\n" (plus
     * "body\n" unless GET; multipart bodies are signed as empty). Null when the request is unsigned.
     */
    private fun signature(request: Request, rawPath: String): Boolean? {
        val header = request.header("apiSignature") ?: return null
        val multipart = request.header("Content-Type").orEmpty().startsWith("multipart/")
        val expected = buildString {
            append(request.method).append('\n').append(rawPath.removePrefix("/api")).append('\n')
            append(request.header("timestamp")).append('\n').append(request.header("nonce")).append('\n')
            if (request.method != "GET") append(if (multipart) "" else request.bytes.decodeToString()).append('\n')
        }
        return runCatching {
            val key = javax.crypto.spec.SecretKeySpec(SIGNING_KEY.toByteArray(), "AES")
            val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, javax.crypto.spec.IvParameterSpec(SIGNING_KEY.toByteArray()))
            cipher.doFinal(java.util.Base64.getDecoder().decode(header)).decodeToString() == expected
        }.getOrDefault(false)
    }

    companion object {
        /** The request-signing key the app and its server share. */
        const val SIGNING_KEY = "YOUR_AES_KEY_16B"

        /** Reads a JSON string into a plain value tree, for configs stored as text. */
        fun parse(text: String): Any? = Gson().fromJson(JsonParser.parseString(text), Any::class.java)
    }
}
