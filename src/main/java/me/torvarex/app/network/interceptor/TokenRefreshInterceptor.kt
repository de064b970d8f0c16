/*
 * Refreshes the stored token before requests go out once it is considered stale. intercept lets
 * URLs ending in an excluded name pass untouched. Otherwise, when more than 23 hours have passed
 * since the stored last-refresh time, it takes a lock, checks again and calls refreshToken. After
 * a refresh, the token saved through KVUtils replaces the nxCloudToken header. refreshToken posts
 * to the refresh endpoint through a separate client and saves the token only from a response whose
 * code is 0.
 */
package me.torvarex.app.network.interceptor

import com.alibabacloud.rum.android.sdk.track.TrackInstrument
import com.blankj.utilcode.util.LogUtils
import me.torvarex.app.utils.Env
import me.torvarex.app.utils.KVUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TokenRefreshInterceptor : Interceptor {

    /**
     * This single monitor per interceptor instance serializes the expiry recheck and the refresh,
     * so concurrent requests refresh one at a time.
     */
    private val lock = Any()

    // 排除不需要刷新 token 的接口
    private val excludedPaths = setOf(
        "login", "logout", "sendSms", "getMobile"
    )

    // 为刷新 token 单独创建轻量 client（避免与主 client 的拦截器造成递归）
    private val refreshClient by lazy {
        // Built on the first refresh with 10-second connect, read and write timeouts; it is a
        // separate builder, so the main client's interceptors do not run on the refresh call.
        TrackInstrument.trackOkHttpBuilder(
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
        )
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var originalRequest = chain.request()

        // 0. 检查是否是排除的请求
        val urlString = originalRequest.url.toString()
        // The match is a suffix test on the full URL string, so ".../relogin" also matches, while
        // a URL with a query string such as ".../login?x=1" does not.
        for (excludePath in excludedPaths) {
            if (urlString.endsWith(excludePath)) {
                return chain.proceed(originalRequest)
            }
        }

        // 1. 过期判断 (距上次刷新超过 23 小时)
        if (isTokenExpired()) {
            synchronized(lock) {
                // 双重检查
                if (isTokenExpired()) {
                    if (refreshToken()) {
                        val newToken = KVUtils.getToken()
                        if (newToken.isNotEmpty()) {
                            // removeHeader followed by addHeader leaves exactly one nxCloudToken
                            // header, which carries the new value.
                            originalRequest = originalRequest.newBuilder()
                                .removeHeader("nxCloudToken")
                                .addHeader("nxCloudToken", newToken)
                                .build()
                        }
                    } else {
                        // 刷新失败，仍使用原 Request 继续请求
                        LogUtils.eTag("TokenRefresh", "Refresh failed, proceeding with old token might fail.")
                    }
                } else {
                    // 可能在等待锁的时候，其他线程已经刷新好了
                    val newToken = KVUtils.getToken()
                    if (newToken.isNotEmpty()) {
                        originalRequest = originalRequest.newBuilder()
                            .removeHeader("nxCloudToken")
                            .addHeader("nxCloudToken", newToken)
                            .build()
                    }
                }
            }
        }

        return chain.proceed(originalRequest)
    }

    /**
     * 检查距上次刷新是否超过 23 小时
     */
    private fun isTokenExpired(): Boolean {
        // A missing key reads as 0, so with no stored time the token counts as expired; 23 hours
        // is 82,800,000 ms.
        val lastRefreshTime = KVUtils.getLong("user_token_last_refresh_time", 0)
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastRefreshTime
        return diff > 23.toDuration(DurationUnit.HOURS).inWholeMilliseconds
    }

    /**
     * 使用新 client 同步刷新 token。
     * 成功时将通过 KVUtils 保存新 token 并返回 true；失败返回 false。
     */
    private fun refreshToken(): Boolean {
        val refreshUrl = "${Env.getBaseUrl()}${REFRESH_TOKEN_URL}"
        val body = FormBody.Builder().build() // 空 body
        // 使用 refresh_token 作为 refreshToken 值，并作为请求头发送
        val refreshToken = KVUtils.getString("refresh_token", "")
        // The stored refresh token is sent as a header on an empty form POST; if none is stored,
        // an empty string is sent.
        val request = Request.Builder()
            .url(refreshUrl)
            .header("refreshToken", refreshToken)
            .post(body)
            .build()

        return try {
            val response = refreshClient.newCall(request).execute()
            if (response.isSuccessful) {
                val respStr = response.body.string()
                val json = JSONObject(respStr)
                // Success requires an HTTP success status, a JSON code of 0 and a non-empty
                // data.token; a missing code reads as -1 and returns false.
                if (json.optInt("code", -1) == 0) {
                    val data = json.optJSONObject("data")
                    val tokenStr = data?.optString("token")
                    if (!tokenStr.isNullOrEmpty()) {
                        KVUtils.saveToken(tokenStr)
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                response.close()
                false
            }
        } catch (e: Throwable) {
            // Network and JSON failures are logged and turned into false, so intercept continues
            // with the request as it was.
            LogUtils.eTag("TokenRefresh", "refreshToken error: ${e.message}")
            false
        }
    }

    private companion object {
        @Deprecated("Use Env.baseUrl instead")
        const val REFRESH_TOKEN_URL = "/nxcloud-app-user/c/app-c/v1/auth/refreshToken"
    }
}
