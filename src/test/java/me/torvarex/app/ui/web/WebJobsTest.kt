/*
 * Robolectric tests drive the app's web page screen from outside: opening it through the
 * navigator, answering page calls over the JavaScript bridge, following a deep link, scanning a QR
 * code from a picked photo and sharing a card to WeChat. Each test sets up users, sessions and
 * files on the stub backend and stores session values through KVUtils. It then feeds messages into
 * the bridge's native port by reflection and reads the reply back from the last script the WebView
 * evaluated. A page must get onPageFinished before the bridge answers. Every launched scenario is
 * recorded so the After method can close it.
 */
package me.torvarex.app.ui.web

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.WeChat
import me.torvarex.app.awaitMain
import me.torvarex.app.deeplink.UMDeepLinkActivity
import me.torvarex.app.gallery.GalleryActivity
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaType
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.login.SmsLoginActivity
import me.torvarex.app.ui.qrcode.QrCodeScannerActivity
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.wxapi.WXEntryActivity
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.User

@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    /**
     * Stub backend rule: tests add users, issue sessions and serve files through its backend
     * before opening any screen.
     */
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    /**
     * An empty compose rule, because screens are launched through ActivityScenario rather than set
     * as content; it finds whatever compose content the launched activity shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    /**
     * Robolectric's nextStartedActivity removes the intent it returns and gives null once none are
     * left, so each call consumes one start and generateSequence below stops at the end.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Stores the token and user info the way a finished login would, then returns the token so a
     * test can compare it with what the bridge reports.
     */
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
        // Under Robolectric this only records the start intent; the intent is checked and launched
        // by hand below.
        Navigators.with<WebNav>(app).create().web(url, title, showTitleBar = true)
        val intent = nextStarted()!!
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        // Recorded so closePages can close it after the test.
        return ActivityScenario.launch<WebActivity>(intent).also { opened += it }
    }

    private val opened = mutableListOf<ActivityScenario<*>>()

    /** The pages' spinners never stop: close them so no later test waits on their frames. */
    @org.junit.After
    fun closePages() = opened.forEach { it.close() }

    /**
     * onActivity runs its block before returning, so the lateinit is set by the time it is read.
     */
    private fun webViewOf(scenario: ActivityScenario<WebActivity>): WebView {
        lateinit var webView: WebView
        scenario.onActivity {
            webView = (it.supportFragmentManager.findFragmentById(me.torvarex.app.R.id.webFragment) as WebFragment).bridgeWebView
        }
        return webView
    }

    /**
     * The object the page sees as __JsBridgeNative; postMessage is looked up with isAccessible so
     * the call works whatever its visibility.
     */
    private fun postFromPage(webView: WebView, message: JSONObject) {
        val port = shadowOf(webView).getJavascriptInterface("__JsBridgeNative")
        port.javaClass.getDeclaredMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(port, message.toString())
        // Runs the work the bridge posted to the main looper, so its answer has been evaluated
        // before anyone reads it.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Does what the page's WebViewJavascriptBridge.callHandler does: posts the message to the native
     * port the bridge put on the page, then returns the answer the bridge hands back to the page.
     */
    private fun callFromPage(webView: WebView, handler: String, data: JSONObject?): JSONObject {
        // Mirrors the page's message shape, with data as a JSON string inside the JSON, so
        // "UserInfo" goes out with callbackId js_cb_UserInfo.
        val message = JSONObject().put("handlerName", handler).put("callbackId", "js_cb_$handler")
        data?.let { message.put("data", it.toString()) }
        postFromPage(webView, message)
        return JSONObject(answerTo(webView, "js_cb_$handler"))
    }

    /** The answer the bridge handed back to the page's callback [callbackId]. */
    private fun answerTo(webView: WebView, callbackId: String): String {
        // Only the last evaluated script is kept, so the answer must be read before the bridge
        // evaluates anything else.
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script has the form ..._handleMessageFromNative("<escaped JSON>"); this keeps just
        // the quoted argument.
        val quoted = script.substringAfter("_handleMessageFromNative(").substringBeforeLast(");")
        // JSONTokener reads the quoted JavaScript string literal and unescapes it into a plain
        // String, which is then parsed as the message.
        val answer = JSONObject(JSONTokener(quoted).nextValue() as String)
        // Fails if the last script answered a different callback, for example when a later call
        // overwrote it.
        assertEquals(callbackId, answer.getString("responseId"))
        return answer.getString("responseData")
    }

    /** Opens a page and finishes loading it, so the bridge is on the page. */
    private fun openBridgePage(url: String, title: String): Pair<ActivityScenario<WebActivity>, WebView> {
        val scenario = openWebPage(url, title)
        val webView = webViewOf(scenario)
        // Calling the client by hand stands in for the page finishing loading, which is when the
        // bridge goes onto the page.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        return scenario to webView
    }

    /** The page calls routeTo with a callback, as WebViewJavascriptBridge.callHandler does. */
    private fun routeFromPage(webView: WebView, routeName: String, parameter: JSONObject, callbackId: String) {
        // routeParameter is itself a JSON string, and the route object is stringified again as
        // data: three levels of encoding.
        val route = JSONObject().put("routeName", routeName).put("routeParameter", parameter.toString())
        postFromPage(webView, JSONObject().put("handlerName", "routeTo").put("callbackId", callbackId).put("data", route.toString()))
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

        // The page fails to load: the error view covers it, and its retry loads it again.
        val webView = webViewOf(scenario)
        // WebResourceRequest is an interface, so the failed request is built by hand, marked as
        // the main frame's GET.
        val failed = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://h5.webapp.example/task/index.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Handed straight to the page's client, as a failed load would be.
        shadowOf(webView).webViewClient.onReceivedError(webView, failed, error)
        scenario.onActivity {
            val retry = it.findViewById<TextView>(me.torvarex.app.R.id.retryBtn)
            assertTrue(retry.isShown)
            assertEquals("重试", retry.text.toString())
            retry.performClick()
        }
        // Exactly one reload, the one the retry button caused.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun bridgeAnswersThePageAndOpensRoutes() {
        val token = signIn("13800000011", "小林")
        // Handed back unchanged to the page as the appShow string of getAppInfo.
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
        // Sent without a callbackId, so no answer is read; the effect is the web page the route
        // starts, with urlString passed on as its url extra.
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
        // The route travels as query parameters, with routeParameter as raw JSON text that the
        // builder encodes.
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

    /**
     * Native graphics keep real pixels in bitmaps, which both the QR photo and the share thumbnail
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun qrCodeInAGalleryPhotoIsPostedBackToThePage() {
        val (_, webView) = openBridgePage("https://h5.webapp.example/land/index.html", "领地")
        // Empty parameters; the scanned text comes back later under js_cb_scan.
        routeFromPage(webView, "swiftScan/LBXScanViewController", JSONObject(), "js_cb_scan")
        val scanner = ActivityScenario.launch<QrCodeScannerActivity>(nextStarted()!!).also { opened += it }

        // The clock starts near 0 here; the button ignores taps in the first half second of uptime.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("相册").performClick()
        // The gallery hands back the photo picked there: a QR code, drawn with ZXing into a PNG.
        val code = "https://h5.webapp.example/invite?code=7Q2K"
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        // Row-major order, as createBitmap expects: index 241 reads the matrix at x 1, y 1.
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        val photo = File(app.cacheDir, "qr.png")
        photo.outputStream().use { Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = LocalMedia(Uri.fromFile(photo), MediaType.IMG, 240, 240, null, null, photo.length(), "image/png")
        scanner.onActivity {
            // The scanner started the gallery for a result; receiveResult hands it RESULT_OK with
            // the picked photo under gallery_result_data.
            val pick = shadowOf(it).nextStartedActivityForResult
            assertEquals(GalleryActivity::class.java.name, pick.intent.component?.className)
            shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("gallery_result_data", arrayListOf(picked)))
        }

        // The code is decoded off the main thread; the scanner then closes and the page has it.
        var closed = false
        // Polls because decoding finishes on another thread; the scanner finishing marks that the
        // answer was sent.
        awaitMain { scanner.onActivity { closed = it.isFinishing }; closed }
        // The reply is the decoded text itself, not a JSON object.
        assertEquals(code, answerTo(webView, "js_cb_scan"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cardShareGoesToWeChatAndItsAnswerBackToThePage() {
        // Consent was given, so the start set up the share SDK with the WeChat app id.
        KVUtils.putBoolean("need_show_disclaimer", false)
        app.init()
        WeChat.install()
        // A 64 by 64 red PNG served at the same path the card's photoUrl points to.
        server.backend.files["cards/cover.png"] = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()

        val (_, webView) = openBridgePage("https://h5.webapp.example/card/index.html", "名片")
        val card = JSONObject().put("webpageUrl", "https://h5.webapp.example/card/42").put("title", "小林的名片")
            .put("description", "领地主理人").put("photoUrl", "https://oss.webapp.example/files/cards/cover.png").put("platform", 1)
        routeFromPage(webView, "Share/Card", card, "js_cb_share")

        // The SDK's request reaches WeChat, with the card and its cover as the thumbnail.
        var toWeChat: Intent? = null
        // The thumbnail download makes the start asynchronous, so this polls; starts to other
        // packages are drained and dropped.
        awaitMain { generateSequence { nextStarted() }.firstOrNull { it.component?.packageName == "com.tencent.mm" }?.also { toWeChat = it } != null }
        val req = SendMessageToWX.Req(toWeChat!!.extras)
        assertEquals("小林的名片", req.message.title)
        assertEquals("https://h5.webapp.example/card/42", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // A non-empty thumbnail shows the cover was fetched and attached.
        assertTrue(req.message.thumbData.isNotEmpty())

        // WeChat answers through the SDK's channel; WXEntryActivity hands the answer to the page.
        val wechat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        // The request's transaction is copied so the reply matches the share that was sent.
        val resp = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; transaction = req.transaction }
        MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        val reply = nextStarted()!!
        assertEquals(WXEntryActivity::class.java.name, reply.component?.className)
        // Built with the reply intent and taken through setup, so the activity's creation handles
        // the response.
        Robolectric.buildActivity(WXEntryActivity::class.java, reply).setup()
        // The page receives errCode as text, and ERR_OK is 0.
        assertEquals("0", answerTo(webView, "js_cb_share"))
    }
}
