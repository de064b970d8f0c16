// Stand-in for the app's object storage (OSS): the feed service signs an upload policy for one
// object key, and the PostObject form to the signed host stores the file when its policy and
// signature check out. Stored files are served back under host + relativePath (GET files/...).
package stubserver

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The public host of stored objects; the app posts the form there and reads files from host + relativePath. */
const val OSS_HOST = "https://oss.webapp.example/files/"

private val ossSecret = UUID.randomUUID().toString()

private fun sign(policy: String): String {
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(ossSecret.toByteArray(), "HmacSHA256")) }
    return Base64.getEncoder().encodeToString(mac.doFinal(policy.toByteArray()))
}

/** The fields and files of a multipart/form-data body, by part name. */
class FormPart(val fileName: String?, val bytes: ByteArray)

fun parseMultipart(request: Request): Map<String, FormPart> {
    val boundary = request.header("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) return emptyMap()
    val body = String(request.bytes, Charsets.ISO_8859_1)
    return body.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { raw ->
        val part = raw.removePrefix("\r\n")
        val head = part.substringBefore("\r\n\r\n")
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        name to FormPart(fileName, content.toByteArray(Charsets.ISO_8859_1))
    }.toMap()
}

internal fun Backend.uploadRoutes() {
    route("POST", "nxcloud-app-feed/c/v1/oss/sign") { req, session ->
        val type = req.string("resType") ?: return@route fail(10001, "缺少资源类型")
        val relativePath = "$type/${session!!.user.userKey}/${UUID.randomUUID()}"
        val expiration = System.currentTimeMillis() + 10 * 60_000
        val policy = Base64.getEncoder().encodeToString(
            Gson().toJson(mapOf("expiration" to expiration, "conditions" to listOf(mapOf("key" to relativePath)))).toByteArray(),
        )
        val date = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        ok(mapOf(
            "host" to OSS_HOST, "policy" to policy, "signature" to sign(policy), "version" to "OSS4-HMAC-SHA256",
            "x_oss_credential" to "stub/${date.take(8)}/oss/aliyun_v4_request", "x_oss_date" to date,
            "security_token" to UUID.randomUUID().toString(), "key" to relativePath, "relativePath" to relativePath,
        ))
    }
    // The PostObject form: policy, signature, key and the file; answers success_action_status.
    route("POST", "files/", login = false) { req, _ ->
        val form = parseMultipart(req)
        val policy = form["policy"]?.bytes?.decodeToString() ?: return@route Reply(400, "text/plain", "no policy".toByteArray())
        if (form["x-oss-signature"]?.bytes?.decodeToString() != sign(policy)) return@route Reply(403, "text/plain", "bad signature".toByteArray())
        @Suppress("UNCHECKED_CAST")
        val terms = Gson().fromJson(Base64.getDecoder().decode(policy).decodeToString(), Map::class.java) as Map<String, Any?>
        val key = form["key"]?.bytes?.decodeToString()
        val allowed = (terms["conditions"] as List<*>).filterIsInstance<Map<*, *>>().mapNotNull { it["key"] }
        if (key == null || key !in allowed) return@route Reply(403, "text/plain", "key not in policy".toByteArray())
        if ((terms["expiration"] as Number).toLong() < System.currentTimeMillis()) return@route Reply(403, "text/plain", "policy expired".toByteArray())
        val file = form["file"] ?: return@route Reply(400, "text/plain", "no file".toByteArray())
        files[key] = file.bytes
        val status = form["success_action_status"]?.bytes?.decodeToString()?.toIntOrNull() ?: 204
        Reply(status, "text/plain", ByteArray(0))
    }
}
