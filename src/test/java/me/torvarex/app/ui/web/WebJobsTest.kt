package me.torvarex.app.ui.web

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.deeplink.UMDeepLinkActivity
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.login.SmsLoginActivity
import me.torvarex.app.utils.KVUtils
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.User

@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun signIn(phone: String, nickname: String): String {
        val session = server.backend.issueSession(User(phone).also { server.backend.users[phone] = it })
        KVUtils.saveToken(session.token)
        KVUtils.saveUserInfo(UserInfo(nickname = nickname, phoneNum = phone))
        return session.token
    }

    /** Opens route Base/LDBaseWebVC through the app's navigator and launches what it starts. */
    private fun openWebPage(url: String, title: String): ActivityScenario<WebActivity> {
        // Compose frames run on the test clock, which the page's spinning loading view would
        // otherwise keep busy forever; nothing here waits on an animation.
        compose.mainClock.autoAdvance = false
        Navigators.with<WebNav>(app).create().web(url, title, showTitleBar = true)
        val intent = nextStarted()!!
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        return ActivityScenario.launch<WebActivity>(intent).also { opened += it }
    }

    private val opened = mutableListOf<ActivityScenario<*>>()

    /** The pages' spinners never stop: close them so no later test waits on their frames. */
    @org.junit.After
    fun closePages() = opened.forEach { it.close() }

    private fun webViewOf(scenario: ActivityScenario<WebActivity>): WebView {
        lateinit var webView: WebView
        scenario.onActivity {
            webView = (it.supportFragmentManager.findFragmentById(me.torvarex.app.R.id.webFragment) as WebFragment).bridgeWebView
        }
        return webView
    }

    private fun postFromPage(webView: WebView, message: JSONObject) {
        val port = shadowOf(webView).getJavascriptInterface("__JsBridgeNative")
        port.javaClass.getDeclaredMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(port, message.toString())
        ShadowLooper.idleMainLooper()
    }

    /**
     * Does what the page's WebViewJavascriptBridge.callHandler does: posts the message to the native
     * port the bridge put on the page, then returns the answer the bridge hands back to the page.
     */
    private fun callFromPage(webView: WebView, handler: String, data: JSONObject?): JSONObject {
        val message = JSONObject().put("handlerName", handler).put("callbackId", "js_cb_$handler")
        data?.let { message.put("data", it.toString()) }
        postFromPage(webView, message)
        val script = shadowOf(webView).lastEvaluatedJavascript
        val quoted = script.substringAfter("_handleMessageFromNative(").substringBeforeLast(");")
        val answer = JSONObject(JSONTokener(quoted).nextValue() as String)
        assertEquals("js_cb_$handler", answer.getString("responseId"))
        return JSONObject(answer.getString("responseData"))
    }

    @Test
    fun webPageLoadsItsUrlUnderItsTitle() {
        val scenario = openWebPage("https://h5.webapp.example/task/index.html", "每日任务")
        assertEquals("https://h5.webapp.example/task/index.html", shadowOf(webViewOf(scenario)).lastLoadedUrl)
        scenario.onActivity {
            val titleBar = it.findViewById<me.torvarex.app.ui.view.CommonTopAppBarView>(me.torvarex.app.R.id.titleBar)
            assertEquals(View.VISIBLE, titleBar.visibility)
            assertEquals("每日任务", titleBar.title)
        }
    }

    @Test
    fun bridgeAnswersThePageAndOpensRoutes() {
        val token = signIn("13800000011", "小林")
        KVUtils.saveShowConfig("""{"showTask":true}""")
        val url = "https://h5.webapp.example/land/index.html"
        val webView = webViewOf(openWebPage(url, "领地"))
        // The page finishes loading: the bridge is injected and answers flow to the page.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)

        val user = callFromPage(webView, "UserInfo", null)
        assertEquals("小林", user.getString("nickname"))
        assertEquals(token, user.getString("token"))

        val appInfo = callFromPage(webView, "getAppInfo", null)
        assertEquals("""{"showTask":true}""", appInfo.getString("appShow"))
        assertTrue(appInfo.getBoolean("fromHome"))

        val route = JSONObject().put("routeName", "Base/LDBaseWebVC")
            .put("routeParameter", JSONObject().put("urlString", "https://h5.webapp.example/rule.html").toString())
        postFromPage(webView, JSONObject().put("handlerName", "routeTo").put("data", route.toString()))
        val opened = nextStarted()!!
        assertEquals(WebActivity::class.java.name, opened.component?.className)
        assertEquals("https://h5.webapp.example/rule.html", opened.getStringExtra("url"))
    }

    @Test
    fun deepLinkOpensItsScreenOnceSignedIn() {
        KVUtils.putBoolean("need_show_disclaimer", false)
        val link = Uri.parse("torvarex://link").buildUpon()
            .appendQueryParameter("routeName", "Base/LDBaseWebVC")
            .appendQueryParameter("routeParameter", """{"urlString":"https://h5.webapp.example/event.html"}""")
            .build()
        val view = Intent(Intent.ACTION_VIEW, link).setClass(app, UMDeepLinkActivity::class.java)

        // Signed out, the link leads to SMS login.
        ActivityScenario.launch<UMDeepLinkActivity>(view)
        assertEquals(SmsLoginActivity::class.java.name, nextStarted()?.component?.className)

        signIn("13800000012", "阿青")
        ActivityScenario.launch<UMDeepLinkActivity>(view)
        // Home goes under the page, as the link came from outside the app.
        val started = generateSequence { nextStarted() }.associateBy { it.component?.className }
        assertEquals(setOf(HomeActivity::class.java.name, WebActivity::class.java.name), started.keys)
        val page = started.getValue(WebActivity::class.java.name)
        assertEquals("https://h5.webapp.example/event.html", page.getStringExtra("url"))
    }
}
