/*
 * End-to-end Robolectric tests for society search and code lookup, the user centre with its
 * showcase entry, settings, about and dev options. Each test seeds the StubBackend's data, signs
 * in, and reaches the screen through a navigation proxy. open() runs a route from a throwaway
 * activity, checks the intent the route started, and launches that intent. Assertions read the
 * compose tree, the server's request log, KVUtils storage and one-shot AppBus events. idle and
 * awaitMain run the main looper so that replies and UI updates can land.
 */
package me.torvarex.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.R
import me.torvarex.app.StubBackend
import me.torvarex.app.WeChat
import me.torvarex.app.awaitMain
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RefreshSocietyListEvent
import me.torvarex.app.navigation.SocietyNav
import me.torvarex.app.navigation.UserCenterNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.login.SmsLoginActivity
import me.torvarex.app.ui.society.QuerySocietyActivity
import me.torvarex.app.ui.society.search.SocietySearchActivity
import me.torvarex.app.ui.user.UserCenterActivity
import me.torvarex.app.ui.user.about.AboutActivity
import me.torvarex.app.ui.user.dev.DevOptionsActivity
import me.torvarex.app.ui.user.settings.SettingActivity
import me.torvarex.app.ui.web.WebActivity
import me.torvarex.app.utils.AppEnvironment
import me.torvarex.app.utils.Env
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.DigitalAsset
import stubserver.Merchant
import stubserver.Society
import stubserver.User
import stubserver.Video
import stubserver.publish
import stubserver.social
import stubserver.society
import stubserver.userCenter
import stubserver.video

/** Jobs E2, E3, F1, F2, F3: society search and lookup, user centre and its showcase, settings, about and dev options. */
@RunWith(RobolectricTestRunner::class)
class SocietyUserJobsTest {
    /**
     * The tests seed data in backend and search server.log by substring for the requests the app
     * made.
     */
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    /**
     * Has no activity of its own and reads the compose content of whichever activity a scenario
     * launched.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use reads the current application instance.
     */
    private val app: App get() = ApplicationProvider.getApplicationContext()

    /** Follows [route] from a running screen and opens the screen it starts. */
    private fun <A : Activity> open(route: (Activity) -> Unit, expected: Class<A>): ActivityScenario<A> {
        // A bare activity that exists only as the caller whose startActivity the shadow records.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        route(from)
        val intent = shadowOf(from).nextStartedActivity
        // Checks that the route picked the expected screen before launching it.
        assertEquals(expected.name, intent.component?.className)
        // Launches the recorded intent, so the extras the route set are kept, then idles one
        // second for the screen's first work.
        return ActivityScenario.launch<A>(intent).also { idle() }
    }

    /**
     * Advances the paused main looper's clock by the given span and runs every task that falls due
     * within it.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Matches the whole text of a node, not a substring, and waits on the main thread until such a
     * node exists.
     */
    private fun awaitText(text: String) = awaitMain { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun nextRefreshEvent() = runBlocking {
        // Waits up to 5 seconds for the first refresh event. withTimeout throws if none comes,
        // which fails the test.
        withTimeout(5_000) { AppBus.events(RefreshSocietyListEvent::class.java, mode = AppBus.EventMode.ONE_SHOT).first() }
    }

    private fun search() = open({ (NavTask(SocietyNav::class.java).context(it).create() as SocietyNav).search() }, SocietySearchActivity::class.java)

    @Test
    fun societySearch_findsByNameKeepsHistoryPerUserAndOpensAResult() {
        // Two of the three names contain the query character and one does not, so the results show
        // that the search filters.
        server.backend.society.societies += listOf(
            Society("s1", "38ND", "晨跑俱乐部").apply { coverImage = "https://oss.webapp.example/s1.png" },
            Society("s2", "7K2P", "夜跑小队"),
            Society("s3", "A1B2", "读书会"),
        )
        val first = server.signIn("13800000011")
        val screen = search()
        compose.onNode(hasSetTextAction()).performTextInput("跑")
        // The query is sent with the keyboard's action, not with a button.
        compose.onNode(hasSetTextAction()).performImeAction()
        awaitText("晨跑俱乐部")
        compose.onNodeWithText("夜跑小队").assertExists()
        compose.onNodeWithText("读书会").assertDoesNotExist()
        // The search history is stored under the signed-in user's key, and here it holds the
        // single query.
        assertEquals("跑", KVUtils.getString(first.userKey, ""))

        idle()
        compose.onNodeWithText("晨跑俱乐部").performClick()
        // Picking a result posts a refresh event that carries the society's id and cover image,
        // and it closes the search screen.
        assertEquals(RefreshSocietyListEvent("s1", false, "https://oss.webapp.example/s1.png", true), nextRefreshEvent())
        screen.onActivity { assertTrue(it.isFinishing) }
        screen.close()

        // The history belongs to the user who searched: shown again to them, not to another user.
        val again = search()
        awaitText("最近搜索")
        // Excludes the editable field, so the match must be the history entry itself.
        compose.onNode(hasText("跑") and !hasSetTextAction()).assertExists()
        again.close()
        server.signIn("13800000012")
        search()
        // The second user has no stored history, so the header is absent.
        compose.onNodeWithText("最近搜索").assertDoesNotExist()
    }

    @Test
    fun querySociety_codeFindsTheSocietyAndOpensIt() {
        server.backend.society.societies += Society("s9", "38ND", "晨跑俱乐部").apply { coverImage = "https://oss.webapp.example/s9.png" }
        server.signIn("13800000013")
        val screen = open({ (NavTask(SocietyNav::class.java).context(it).create() as SocietyNav).query() }, QuerySocietyActivity::class.java)
        // A wrong last character, deleted with the soft keyboard and typed again.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("38nx")
        // Waits until the wrong code has caused a detail lookup, so the retyped code causes a
        // second one.
        awaitMain { server.server.log.any { "society/detail" in it } }
        // Typing four characters into the first box fills the following boxes, so index 3 holds
        // the last character.
        compose.onAllNodes(hasSetTextAction())[3].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[3].assert(hasText(""))
        // A lowercase code still finds the society that has the uppercase code.
        compose.onAllNodes(hasSetTextAction())[3].performTextInput("d")
        // Frames of the compose clock run only while the rule waits for idle.
        awaitMain { compose.waitForIdle(); var done = false; screen.onActivity { done = it.isFinishing }; done }
        assertEquals(RefreshSocietyListEvent("s9", false, "https://oss.webapp.example/s9.png", true), nextRefreshEvent())
        // At least one logged detail call carries code 0.
        assertTrue(server.server.log.any { "society/detail" in it && "\"code\":0" in it })
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun userCenter_showsTheUserWalletAndDigitalAssets() {
        // openAsset is set on the user here, before the user centre loads.
        val user = server.signIn("13800000014").apply { nickname = "晨跑者"; openAsset = true }
        server.backend.userCenter.wallet(user).apply {
            income = 12.5
            chainAddress = "0x7a3f9c"
            // Three assets, so the asset count shows "3".
            assets += listOf(DigitalAsset("G1"), DigitalAsset("G2"), DigitalAsset("G3"))
        }
        // Follows two users and is followed by one; one of the user's videos has one like.
        val (friend, runner) = listOf("13800000024", "13800000034").map { phone -> User(phone).also { server.backend.users[phone] = it } }
        // The user follows two people and is followed by one, and the runner's like on the user's
        // video gives one like. The expected counts are 2, 1 and 1.
        server.backend.social.following(user.userKey) += listOf(friend.userKey, runner.userKey)
        server.backend.social.following(friend.userKey) += user.userKey
        server.backend.video.videos += Video("V14", user, "https://oss.webapp.example/files/v14.mp4")
        server.backend.social.likers("V14") += runner.userKey
        KVUtils.saveShowConfig("""{"HomePage":true}""")
        open({ (NavTask(UserCenterNav::class.java).context(it).create() as UserCenterNav).userCenter() }, UserCenterActivity::class.java)
        awaitText("晨跑者")
        awaitText("0x7a3f9c")
        compose.onNodeWithText("3").assertExists()
        compose.onNodeWithText("预估收益(元)").assertExists()
        // The income of 12.5 is shown with two decimals.
        compose.onNodeWithText("12.50").assertExists()
        // Each count is the text over its label; the counts row and the buttons share the header's line.
        val numbers = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .filter { node -> node.config[SemanticsProperties.Text].joinToString().let { it.isNotEmpty() && it.all(Char::isDigit) } }
        // For a label, keeps the digit nodes whose bottom is at or above the label's top and picks
        // the one horizontally nearest its centre. With the label centred at x=100 and candidates
        // at 98 and 180, it picks 98.
        fun count(label: Int) = compose.onNodeWithText(app.getString(label), useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.let { under ->
            numbers.filter { it.boundsInRoot.bottom <= under.top }.minBy { abs(it.boundsInRoot.center.x - under.center.x) }
        }
        val shown = listOf(R.string.label_focus, R.string.label_fans, R.string.label_get_like).map { label ->
            count(label).config[SemanticsProperties.Text].joinToString()
        }
        // The labels are read in the order follow, fans, likes.
        assertEquals(listOf("2", "1", "1"), shown)
        val button = compose.onNodeWithText(app.getString(R.string.label_edit_profile)).fetchSemanticsNode().boundsInRoot
        val likes = count(R.string.label_get_like).boundsInRoot
        assertFalse("likes count $likes under the edit-profile button $button", likes.overlaps(button))
    }

    @Test
    fun userCenter_showsAShopOwnerTheShowcaseEntryThatOpensTheirShowcaseAndHidesItFromOthers() {
        server.backend.society.societies += Society("s5", "5HOP", "晨跑商圈")
        val owner = server.signIn("13800000017")
        // Makes the signed-in user the owner of a shop in society s5, which is what makes the
        // entry appear.
        server.backend.publish.merchants += Merchant("s5", owner.userKey, "M5", "晨跑小店", "滨江路1号", 30.2, 120.1)
        val showcase = app.getString(R.string.label_entry_showcase)
        val userCenter = { it: Activity -> (NavTask(UserCenterNav::class.java).context(it).create() as UserCenterNav).userCenter() }
        val centre = open(userCenter, UserCenterActivity::class.java)
        awaitText(showcase)
        // Scrolls to the entry first, because it may lie below the visible part of the screen.
        compose.onNodeWithText(showcase).performScrollTo().performClick()
        // The web screen's start is recorded on the application's shadow.
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        val url = web.getStringExtra("url")!!
        // The URL must carry the showcase path, the owner's key and the society id. The URL is
        // also the failure message.
        assertTrue(url, "/pages/shopwindowState/index" in url && "userKey=${owner.userKey}" in url && "societyId=s5" in url)
        centre.close()

        server.signIn("13800000018")
        // Counts the society/current calls made so far. The trailing space in the match keeps
        // longer paths out of the count.
        val asked = server.server.log.count { "society/current " in it }
        open(userCenter, UserCenterActivity::class.java)
        // Waits for a new call, so the absence below is checked after the screen has learned the
        // second user's state.
        awaitMain { server.server.log.count { "society/current " in it } > asked }
        idle()
        compose.onNodeWithText(showcase).assertDoesNotExist()
    }

    @Test
    fun settings_aboutRowOpensAboutAndLogoutAfterConfirmClearsTheSession() {
        server.signIn("13800000015")
        val settings = { it: Activity -> (NavTask(UserCenterNav::class.java).context(it).create() as UserCenterNav).settings() }
        val screen = open(settings, SettingActivity::class.java)
        compose.onNodeWithText("关于领地").performClick()
        // The start of the about screen is read from the settings activity's shadow.
        screen.onActivity { assertEquals(AboutActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className) }

        idle()
        compose.onNodeWithText(app.getString(me.torvarex.app.R.string.logout)).performClick()
        idle()
        // Cancelling the logout confirmation leaves the session token in place.
        compose.onNodeWithText("取消").performClick()
        idle()
        assertTrue(KVUtils.getToken().isNotEmpty())

        compose.onNodeWithText(app.getString(me.torvarex.app.R.string.logout)).performClick()
        idle()
        compose.onNodeWithText("确认").performClick()
        var login: Intent? = null
        // Keeps the first non-null started intent. The login screen can start a little after the
        // confirm click.
        awaitMain { shadowOf(app).nextStartedActivity?.also { login = it } != null }
        assertEquals(SmsLoginActivity::class.java.name, login?.component?.className)
        // The token and the stored user info are both cleared.
        assertEquals("", KVUtils.getToken())
        assertNull(KVUtils.getUserInfo())
        // The logout request may reach the server after the navigation, so the test waits for it.
        awaitMain { server.server.log.any { "auth/logout" in it } }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's height: the settings list doesn't scroll
    fun settings_customerServiceOpensTheMiniProgramInWeChatOrSaysWeChatIsMissing() {
        server.signIn("13800000017")
        val settings = { it: Activity -> (NavTask(UserCenterNav::class.java).context(it).create() as UserCenterNav).settings() }
        open(settings, SettingActivity::class.java)
        compose.onNodeWithText("联系客服").performClick()
        // With no client installed, the tap only shows a toast.
        assertEquals("未安装微信客户端", (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString())

        val wechat = WeChat.install()
        idle()
        compose.onNodeWithText("联系客服").performClick()
        // The client records each request as a name and its arguments, and this takes the newest
        // one.
        val (request, args) = wechat.requests.last()
        assertEquals("launchWXMiniprogram", request)
        // Compares only arguments 1 to 3: the mini-program id, the page path and the final value.
        assertEquals(listOf("YOUR_MINI_PROGRAM_ID", "/subPackages/ld-customer-user/pages/landCustom/index", "2"), args.subList(1, 4))
    }

    @Test
    fun about_showsTheVersionAndTenTapsOpenDevOptionsWhoseEnvSwitchEnvReads() {
        val about = open({ (NavTask(UserCenterNav::class.java).context(it).create() as UserCenterNav).about() }, AboutActivity::class.java)
        // The version label text is followed directly by the version number.
        compose.onNodeWithText(app.getString(me.torvarex.app.R.string.label_version_name) + "2.2.0").assertExists()
        // Ten taps on the ICP line start the dev options screen.
        repeat(10) { compose.onNodeWithText(app.getString(me.torvarex.app.R.string.label_icp)).performClick() }
        lateinit var dev: Intent
        about.onActivity { dev = shadowOf(it).nextStartedActivity }
        assertEquals(DevOptionsActivity::class.java.name, dev.component?.className)

        // Signs in first, so the final check shows that switching the environment clears the
        // stored user.
        server.signIn("13800000016")
        // The environment starts as RELEASE, so a change to SIT can only come from saving.
        assertEquals(AppEnvironment.RELEASE, Env.getEnv())
        ActivityScenario.launch<DevOptionsActivity>(dev)
        idle()
        compose.onNodeWithText("Sit").performClick()
        compose.onNodeWithText("保存配置").performClick()
        awaitText("配置已保存")
        assertEquals(AppEnvironment.SIT, Env.getEnv())
        // Saving a new environment leaves no user info stored.
        assertNull(KVUtils.getUserInfo())
    }
}
