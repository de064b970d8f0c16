package me.torvarex.app

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import me.torvarex.app.common.ext.resetLogoutState
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.ApiResponse
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.base.ApiResult
import me.torvarex.app.ui.login.SmsLoginActivity
import me.torvarex.app.utils.KVUtils
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException
import retrofit2.Response

/** Rules 1 and 2: how a response or a failure of a request becomes an ApiResult. */
@RunWith(RobolectricTestRunner::class)
class NetworkResultTest {

    private val app: App get() = ApplicationProvider.getApplicationContext()
    private val networkError get() = app.getString(R.string.network_error)

    @get:Rule
    val router = LibraryProviders()

    private fun <T> results(upstream: Flow<ApiResponse<T>>) =
        runBlocking { upstream.asResult(MainScope()).getFlow().toList() }

    private fun failing(e: Throwable) = results(flow<ApiResponse<String>> { throw e })

    @Test
    fun responseCodesAndFailuresMapToTheirResults() {
        assertEquals(
            listOf(ApiResult.Loading, ApiResult.Success("ok")),
            results(flowOf(ApiResponse(0, null, "ok")))
        )
        assertEquals(
            listOf(ApiResult.Loading, ApiResult.Error(-99, "余额不足")),
            results(flowOf(ApiResponse<String>(20001, "余额不足", null)))
        )
        // a failed response without a message gets the default one
        assertEquals(ApiResult.Error(-99, "网络错误，请重试"), results(flowOf(ApiResponse<String>(500, null, null))).last())

        val http404 = HttpException(Response.error<String>(404, "".toResponseBody()))
        assertEquals(ApiResult.Error(404, networkError), failing(http404).last())
        assertEquals(ApiResult.Error(-1, networkError), failing(JsonParseException("bad json")).last())
        assertEquals(ApiResult.Error(-99, networkError), failing(ConnectException()).last())
        assertEquals(ApiResult.Error(-2, networkError), failing(SSLException("handshake")).last())
        assertEquals(ApiResult.Error(-99, "网络连接超时"), failing(SocketTimeoutException()).last())
        assertEquals(ApiResult.Error(-3, networkError), failing(IllegalStateException()).last())
    }

    @Test
    fun tokenExpiryCodesLogTheUserOutAndOpenSmsLogin() {
        for (code in listOf(11011, 11012)) {
            resetLogoutState()
            KVUtils.saveUserInfo(UserInfo())
            KVUtils.saveToken("token-$code")
            KVUtils.saveRefreshToken("refresh-$code")

            val results = results(flowOf(ApiResponse<String>(code, "登录已过期", null)))
            ShadowLooper.idleMainLooper()

            assertEquals(ApiResult.Error(-100, "登录已过期"), results.last())
            assertNull(KVUtils.getUserInfo())
            assertEquals("", KVUtils.getToken())
            assertFalse(KVUtils.hasKey("refresh_token"))
            assertFalse(KVUtils.hasKey("user_token_last_refresh_time"))
            val next = shadowOf(app).nextStartedActivity
            // routeMap.json maps LD://login/sms to SmsLoginActivity; it opens in a cleared task
            assertEquals(SmsLoginActivity::class.java.name, next.component?.className)
            val taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            assertEquals(taskFlags, next.flags and taskFlags)
        }
        // A second expiry before the next login is still an error but logs out only once
        assertEquals(ApiResult.Error(-100, "登录已过期"), results(flowOf(ApiResponse<String>(11011, "登录已过期", null))).last())
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
