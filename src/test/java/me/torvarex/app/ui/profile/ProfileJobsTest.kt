/*
 * Runs two end-to-end profile flows under Robolectric against the StubBackend rule: editing every
 * profile field from the user centre, and filling the new user's guide after SMS login. A route or
 * a tap starts an activity, `started` takes that intent from the shadow application and `next`
 * launches it, and `awaitFinished` waits for a sub-screen to finish after saving. The screens
 * share state with the test in two places. The backend's `User` object changes as the app saves,
 * so waits and assertions read it directly. `KVUtils` holds the tokens and the cached user info
 * the screens read. The session and user info must be stored before the user centre opens, and
 * each sub-screen must finish before the next row is tapped.
 */
package me.torvarex.app.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil3.SingletonImageLoader
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.R
import me.torvarex.app.StubBackend
import me.torvarex.app.addImage
import me.torvarex.app.awaitMain
import me.torvarex.app.common.ext.resetLogoutState
import me.torvarex.app.cropInUCrop
import me.torvarex.app.deliverGallery
import me.torvarex.app.di.accessor.ApiServiceAccessor
import me.torvarex.app.gallery.GalleryActivity
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.navigation.UserCenterNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.openStartedGallery
import me.torvarex.app.readyForGallery
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.login.SmsLoginActivity
import me.torvarex.app.ui.login.VerifyCodeActivity
import me.torvarex.app.ui.user.UserCenterActivity
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.OSS_HOST
import stubserver.User
import stubserver.profile

/** Jobs F4 and F5: profile edit from the user centre, and the new user's profile guide, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ProfileJobsTest {
    /**
     * Backend the app talks to in these tests. Its `users` map, `files` and log are read back by
     * the assertions.
     */
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    /**
     * An empty rule launches no activity of its own: `ActivityScenario` starts the screens, and
     * the rule queries whatever Compose content they show.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    /**
     * Runs main-looper work due within one second of simulated time, so posted tasks and short
     * delays such as dialogs opening have played out.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Passes once at least one node's text matches `text` in full, since no substring matching is
     * asked for.
     */
    private fun awaitText(text: String) = awaitMain { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The screen a route started next, which must be [expected]. */
    private fun started(expected: Class<out Activity>): Intent {
        // `nextStartedActivity` removes the intent from the shadow's queue, so the loop keeps the
        // first non-null one it sees.
        var started: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(expected.name, started!!.component?.className)
        return started!!
    }

    /** Opens the screen a route started next, as the system would. */
    private fun <A : Activity> next(expected: Class<A>): ActivityScenario<A> =
        ActivityScenario.launch<A>(started(expected)).also { idle() }

    private fun awaitFinished(scenario: ActivityScenario<out Activity>) {
        // Lets Compose settle on each poll and reads `isFinishing` on the activity's thread. Once
        // the screen has finished after its save, the scenario is closed so the activity is also
        // destroyed before the test goes on.
        awaitMain { compose.waitForIdle(); var done = false; scenario.onActivity { done = it.isFinishing }; done }
        scenario.close()
    }

    /** Opens the user centre as route userCenter does, and its edit entry once it has the user's info. */
    private fun openEditFromUserCenter(): ActivityScenario<ProfileEditActivity> {
        // A bare activity built by Robolectric gives the navigator a context to start from, which
        // is why the started intent is read from its shadow rather than the application's.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        (NavTask(UserCenterNav::class.java).context(from).create() as UserCenterNav).userCenter()
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(UserCenterActivity::class.java.name, intent.component?.className)
        val centre = ActivityScenario.launch<UserCenterActivity>(intent).also { idle() }
        // In the first call the info is already cached, so this passes at once. After the cache is
        // cleared near the end of the first test, it passes only once the user centre has fetched
        // the info again.
        awaitMain { KVUtils.getUserInfo() != null }
        compose.onNodeWithText(app.getString(R.string.label_edit_profile)).performClick()
        // The centre is closed only after the edit screen's intent is taken and launched.
        return next(ProfileEditActivity::class.java).also { centre.close() }
    }

    /** Replaces the text of the only field on screen and saves with the screen's button. */
    private fun <A : Activity> editText(screen: ActivityScenario<A>, text: String, save: String) {
        // `onNode` requires exactly one match, so this holds only while the sub-screen shows a
        // single editable field. The field is cleared before typing because it starts with the
        // current value.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText(save).performClick()
        awaitFinished(screen)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Coil decodes the avatar with ImageDecoder, which needs the native graphics.
    fun profileEdit_fromTheUserCentreSavesEachFieldAndShowsThemAgain() {
        // One tag group with two tabs. The test picks the first tab, `T1` named "跑步", which the
        // final assertion expects as the user's single tab.
        server.backend.profile.tagGroups += mapOf(
            "tabGroupCode" to "G1", "tabGroupName" to "运动", "tabGroupType" to "LAND_USER",
            "tabList" to listOf(mapOf("tabCode" to "T1", "tabName" to "跑步"), mapOf("tabCode" to "T2", "tabName" to "骑行")),
        )
        // The same `User` instance is registered in the backend by phone, so later waits can read
        // the fields the backend writes into it.
        val user = User("13800000051").also { server.backend.users[it.phone] = it }
        val session = server.backend.issueSession(user)
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        resetLogoutState()
        // Uses the app's own Hilt-provided API service with the session just stored, blocking for
        // its first emission, so the cached info matches what the backend returns.
        val api = EntryPointAccessors.fromApplication(app, ApiServiceAccessor::class.java).apiService
        KVUtils.saveUserInfo(runBlocking { api.getCurrentUserInfo().first() }.data)

        val edit = openEditFromUserCenter()
        compose.onNodeWithText("昵称").performClick()
        // Each sub-screen saves, finishes and returns to the still-open edit screen before the
        // next row is tapped.
        editText(next(NicknameEditActivity::class.java), "晨跑者", "保存")
        compose.onNodeWithText("签名").performClick()
        editText(next(SignatureEditActivity::class.java), "每天跑五公里", "保存")
        compose.onNodeWithText("兴趣标签").performClick()
        val tags = next(TagEditActivity::class.java)
        // "骑行" shows the tag groups have loaded before "跑步" is tapped.
        awaitText("骑行")
        compose.onNodeWithText("跑步").performClick()
        compose.onNodeWithText("确认").performClick()
        awaitFinished(tags)
        // The new nickname showing here proves the edit screen refreshed after its sub-screens
        // returned.
        awaitText("晨跑者")

        compose.onNodeWithText("性别").performClick()
        idle()
        compose.onNodeWithText("女").performClick()
        // Picking "女" is expected to store gender type 2 on the backend.
        awaitMain { user.genderType == 2 }
        compose.onNodeWithText("生日").performClick()
        idle()
        // The picker is confirmed without changing it. The final assertion expects "1995-01-01",
        // the date it starts on.
        compose.onNodeWithText(app.getString(R.string.confirm)).performClick()
        awaitMain { user.birthday != null }
        compose.onNodeWithText("地区").performClick()
        awaitText("广东省")
        compose.onNodeWithText("广东省").performClick()
        // The city list appears only after the province is picked, so the looper runs first. The
        // wait then expects the backend to hold "440300" as the city code.
        idle()
        compose.onNodeWithText("深圳市").performClick()
        compose.onNodeWithText("选好了").performClick()
        awaitMain { user.cityCode == "440300" }

        // The avatar (the largest tappable picture) opens its screen, whose gallery lists the
        // library's picture; the tapped one is cropped, uploaded, saved and shown.
        readyForGallery()
        addImage("me.jpg", 400, 300, Color.BLUE)
        // Among the clickable nodes with no text, the one with the largest area (width times
        // height) is taken as the avatar.
        val avatarNode = compose.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().maxBy { it.size.width * it.size.height }
        // The avatar has no text to match on, so it is matched by its semantics node id.
        compose.onNode(SemanticsMatcher("the avatar") { it.id == avatarNode.id }).performClick()
        val avatar = next(AvatarEditActivity::class.java)
        compose.onNodeWithText("更换头像").performClick()
        idle()
        lateinit var avatarScreen: AvatarEditActivity
        avatar.onActivity { avatarScreen = it }
        // The avatar screen starts the gallery itself. Its instance is needed so the gallery can
        // be opened and its result delivered back to it.
        val gallery = openStartedGallery(avatarScreen)
        // The grid's cells after the capture tile.
        compose.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()))[1].performClick()
        idle()
        cropInUCrop(gallery.get())
        deliverGallery(avatarScreen, gallery)
        // The cropped file's path comes from the gallery's own result intent, which must hold
        // exactly one item.
        val cropped = File(shadowOf(gallery.get()).resultIntent.getParcelableArrayListExtra<LocalMedia>(GalleryActivity.RESULT_DATA)!!.single().availablePath!!)
        awaitMain { user.avatar != null }
        val key = user.avatar!!.removePrefix(OSS_HOST)
        // The avatar URL minus `OSS_HOST` is the storage key. Equal bytes mean the cropped file
        // was uploaded unchanged.
        assertTrue(server.backend.files[key]!!.contentEquals(cropped.readBytes()))
        val memory = SingletonImageLoader.get(app).memoryCache!!
        // Passes once Coil's singleton memory cache holds a key equal to the saved avatar URL,
        // meaning the new avatar was loaded for display.
        awaitMain { compose.waitForIdle(); memory.keys.any { it.key == user.avatar } }
        avatar.close()
        edit.close()

        // Everything was saved: the user centre refreshes the stored info, and the edit screen shows it again.
        assertEquals(listOf("晨跑者", "每天跑五公里", "T1", "1995-01-01", "440000"), listOf(user.nickname, user.signature, user.tabs.single()["tabCode"], user.birthday, user.provinceCode))
        // Clears the cached info so the second trip through the user centre must fetch it again,
        // proving the values shown come from the backend.
        KVUtils.saveUserInfo(null)
        openEditFromUserCenter()
        awaitText("晨跑者")
        // Birthday and region are shown in display forms. The date gets a written date with its
        // star sign, and the region joins province and city.
        listOf("每天跑五公里", "跑步", "女", "1995年1月1日 摩羯座", "广东省深圳市").forEach { awaitText(it) }
        assertEquals(user.avatar, KVUtils.getUserInfo()?.avatar)
    }

    @Test
    fun profileGuide_newUserAfterSmsLoginFillsTheGuideAndReachesHome() {
        PhoneNumberAuthHelper.simulateCarrier(null)
        val phone = "13800000061"
        val login = ActivityScenario.launch(SmsLoginActivity::class.java).also { idle() }
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        // Taps the clickable node with an empty content description and no role before requesting
        // the code. `onNode` fails unless exactly one node fits.
        compose.onNode(hasClickAction() and hasContentDescription("") and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)).performClick()
        compose.onNodeWithText("获取验证码").performClick()
        val verify = next(VerifyCodeActivity::class.java)
        login.close()
        // The code is read from the last backend log line of the form "SMS to <phone>: code
        // <code>". Typing it is enough for the guide screen to start.
        compose.onNode(hasSetTextAction()).performTextInput(server.server.log.last { it.startsWith("SMS to $phone: code ") }.substringAfter("code "))
        val guide = next(ProfileGuideActivity::class.java)
        verify.close()

        // The nickname field is cleared before typing because it may already hold a value.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("新朋友")
        compose.onNodeWithText("请选择生日").performClick()
        idle()
        compose.onNodeWithText(app.getString(R.string.confirm)).performClick()
        idle()
        // Requiring a click action keeps the match to the single tappable "女生" node.
        compose.onNode(hasText("女生") and hasClickAction()).performClick()
        compose.onNodeWithText("探索领地").performClick()
        started(HomeActivity::class.java)
        guide.onActivity { assertTrue(it.isFinishing) }

        // `getValue` throws unless the login created a backend user under this phone.
        val user = server.backend.users.getValue(phone)
        assertEquals(listOf("新朋友", 2, "1995-01-01"), listOf(user.nickname, user.genderType, user.birthday))
        assertEquals("新朋友", KVUtils.getUserInfo()?.nickname)
    }
}
