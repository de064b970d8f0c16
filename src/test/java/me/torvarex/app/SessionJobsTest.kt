package me.torvarex.app

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.torvarex.app.di.accessor.ApiServiceAccessor
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.login.SmsLoginActivity
import me.torvarex.app.ui.splash.SplashActivity
import me.torvarex.app.utils.AppUpdateManager
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.User

@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun launchAfterConsent(): Intent {
        KVUtils.putBoolean("need_show_disclaimer", false)
        ActivityScenario.launch(SplashActivity::class.java)
        var started: Intent? = null
        awaitMain { nextStarted()?.also { started = it } != null }
        return started!!
    }

    private fun signIn(phone: String): stubserver.Session {
        val session = server.backend.issueSession(User(phone).also { server.backend.users[phone] = it })
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        return session
    }

    @Test
    fun startRoutesByStoredToken() {
        // No update config on the server: the check fails quietly and a blank token opens SMS login.
        assertEquals(SmsLoginActivity::class.java.name, launchAfterConsent().component?.className)
        assertTrue(server.server.log.any { "getConfigByKey/ANDROID_UPDATE_CONFIG" in it && "10004" in it })

        signIn("13800000001")
        val home = launchAfterConsent()
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun newerVersionShowsUpdateDialogThatOpensTheMarket() {
        server.backend.configs["ANDROID_UPDATE_CONFIG"] =
            """{"downloadUrl":"https://www.webapp.example/files/app.apk","latestVersion":"2.3.0","minVersion":"2.0.0","releaseNotes":["地图更流畅"],"displayDialog":false}"""
        KVUtils.putBoolean("need_show_disclaimer", false)
        ActivityScenario.launch(SplashActivity::class.java)
        awaitMain { runCatching { compose.onNodeWithText("新版本:2.3.0").assertExists() }.isSuccess }
        compose.onNodeWithText("1. 地图更流畅").assertExists()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        compose.onNodeWithText("立即更新").performClick()
        val market = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${app.packageName}", market.dataString)
    }

    @Test
    fun brokenUpdateConfigMeansNoUpdate() {
        server.backend.configs["ANDROID_UPDATE_CONFIG"] = "not json"
        lateinit var manager: AppUpdateManager
        ActivityScenario.launch(SplashActivity::class.java).onActivity { manager = it.updateManager }
        val result = runBlocking { manager.checkUpdate(this) }
        assertFalse(result.first)
        assertEquals(null, result.second)
    }

    @Test
    fun updateIsJudgedAgainstTheInstalledVersion() {
        server.backend.configs["ANDROID_UPDATE_CONFIG"] = """{"latestVersion":"2.3.0","minVersion":"2.0.0","displayDialog":true}"""
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.3.0"
        lateinit var manager: AppUpdateManager
        ActivityScenario.launch(SplashActivity::class.java).onActivity { manager = it.updateManager }
        val result = runBlocking { manager.checkUpdate(this) }
        assertFalse(result.first)
        assertFalse(result.second!!.isForceUpdate())
    }

    @Test
    fun oldTokenIsRefreshedBeforeTheCallAndRequestsAreSigned() {
        signIn("13800000002")
        val api = EntryPointAccessors.fromApplication(app, ApiServiceAccessor::class.java).apiService
        // Twice, a day apart: each time the token is a day old and is refreshed first.
        repeat(2) {
            val before = KVUtils.getToken()
            KVUtils.putLong("user_token_last_refresh_time", System.currentTimeMillis() - 24 * 3_600_000L)
            val user = runBlocking { api.getCurrentUserInfo().first() }
            assertEquals(0, user.code)
            assertEquals("13800000002", user.data?.phoneNum)
            assertNotEquals(before, KVUtils.getToken())
        }
        val log = server.server.log
        val refresh = log.indexOfFirst { "auth/refreshToken" in it }
        val call = log.indexOfFirst { "auth/getCurrentUserInfo (signed) -> 200" in it && "\"code\":0" in it }
        assertTrue(refresh in 0 until call)
        assertEquals(2, log.count { "auth/refreshToken" in it && "\"code\":0" in it })
    }
}

