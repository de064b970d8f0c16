/*
 * Adds signing and client identification headers to each outgoing OkHttp request. intercept builds
 * a newline-separated string from the uppercased method, the path with a leading "/api" removed, a
 * millisecond timestamp, a 32-character hex nonce and, for non-GET methods, the body text.
 * EncryptionUtils.encrypt turns that string into the apiSignature header, which is sent with the
 * same timestamp and nonce so the receiver can rebuild it. requestBodyToString supplies the body
 * text, and the stored token and a device-derived machineType are attached before the request
 * proceeds.
 */
package me.torvarex.app.network.interceptor

import com.hjq.device.compat.DeviceBrand
import com.hjq.device.compat.DeviceOs
import me.torvarex.app.utils.EncryptionUtils
import me.torvarex.app.utils.KVUtils
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.util.UUID

class CommonInfoInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val method = originalRequest.method.uppercase()
        // For example "/api/user/info" is signed as "/user/info"; a path without the prefix is
        // signed unchanged.
        val pathWithoutApi = originalRequest.url.encodedPath.removePrefix("/api")

        val timestamp = System.currentTimeMillis().toString()
        // Removing the four hyphens from the 36-character UUID string leaves 32 hex characters.
        val nonce = UUID.randomUUID().toString().replace("-", "")

        // 读取 Body 字符串，仅用于签名
        val bodyStr = if (originalRequest.body != null &&
            originalRequest.body !is MultipartBody) {
            // MultipartBody（文件上传）不将 Body String 纳入签名计算
            requestBodyToString(originalRequest.body)
        } else {
            ""
        }

        // 构建签名字符串
        val signBuilder = StringBuilder()
        // For GET /api/a the string is "GET\n/a\n<timestamp>\n<nonce>\n"; a POST also appends
        // "<body>\n", even when the body is empty or multipart.
        signBuilder.append(method).append("\n")
        signBuilder.append(pathWithoutApi).append("\n")
        signBuilder.append(timestamp).append("\n")
        signBuilder.append(nonce).append("\n")
        // GET 不拼接 Body，其他方法拼接 Body（Multipart 为空串）
        if (method != "GET") {
            signBuilder.append(bodyStr).append("\n")
        }

        val bodyToSign = signBuilder.toString()
        val apiSignature = EncryptionUtils.encrypt(bodyToSign)

        // 构建新请求
        val newRequestBuilder = originalRequest.newBuilder()
            .header("apiSignature", apiSignature)
            .header("timestamp", timestamp)
            .header("nonce", nonce)

        // Token
        if (KVUtils.getToken().isNotBlank()) {
            // The header is set only when the stored token is not blank; header() replaces any
            // existing value with the same name.
            newRequestBuilder.header("nxCloudToken", KVUtils.getToken())
        }

        // 设备信息
        val clientType = if (DeviceBrand.isHuaWei() ||
            DeviceOs.isHarmonyOs() ||
            DeviceOs.isHarmonyOsNextAndroidCompatible() ||
            DeviceOs.isEmui()) {
            "huawei"
        } else {
            "Android"
        }

        newRequestBuilder
            .header("machineType", clientType)
            .header("clientType", "APP")
            .header("configVersion", "2.2.0")
            .header("User-Agent", "Android-2.2.0")

        // 直接返回 chain.proceed，不要用 .use{}
        return chain.proceed(newRequestBuilder.build())
    }

    /**
     * Serializes the body into a fresh buffer and decodes it with the content type's charset, or
     * UTF-8 if none is given; any exception yields "", which is then signed as an empty body line.
     */
    private fun requestBodyToString(requestBody: RequestBody?): String {
        if (requestBody == null) return ""
        return try {
            val buffer = Buffer()
            requestBody.writeTo(buffer)

            // 获取正确的 Charset，默认 UTF-8
            val charset = requestBody.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8

            // 读取为字符串
            buffer.readString(charset).ifEmpty { "" }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
