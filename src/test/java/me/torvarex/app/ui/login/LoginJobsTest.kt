/*
 * Robolectric tests for the login flow: the SMS login screen, the verify-code screen and one-key
 * carrier login through PhoneNumberAuthHelper, all against a stub backend whose log records each
 * SMS sent and each login. A test launches SmsLoginActivity, then reads the recorded activity
 * start with awaitStarted and, where it goes on, launches the target itself in a new scenario, as
 * openVerify does. Outcomes are checked in the server log, in the token and user info saved in
 * KVUtils, and in the helper's isLoginPageShown. The carrier number is reset before every test, so
 * only tests that call simulateCarrier get a one-key login.
 */
package me.torvarex.app.ui.login

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.LinkAnnotation
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import java.util.concurrent.TimeUnit
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.awaitMain
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.profile.ProfileGuideActivity
import me.torvarex.app.ui.web.WebActivity
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.User

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()
    /**
     * The same helper instance the screens use is asked, through getInstance(app, null), whether
     * its login page is shown.
     */
    private val sdk get() = PhoneNumberAuthHelper.getInstance(app, null)

    /**
     * The only node with a set-text action; on the verify screen the same matcher finds the code
     * field, which is why codes are typed into phoneField.
     */
    private val phoneField get() = compose.onNode(hasSetTextAction())
    private val getCode get() = compose.onNodeWithText("获取验证码")
    /**
     * The tick box has a click action, an empty content description and no Role; onNode needs
     * exactly one node to match.
     */
    private val agreementBox
        get() = compose.onNode(hasClickAction() and hasContentDescription("") and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role))

    /**
     * With no carrier number the one-key check fails, so the SMS screen stays unless a test sets a
     * carrier itself.
     */
    @Before
    fun noCarrier() = PhoneNumberAuthHelper.simulateCarrier(null)

    /**
     * Runs the main looper until a start is recorded; nextStartedActivity takes it off the queue,
     * so each call returns the next start.
     */
    private fun awaitStarted(): Intent {
        var started: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** Opens the SMS login screen as route login/sms does, past the click debounce. */
    private fun openLogin(): ActivityScenario<SmsLoginActivity> =
        ActivityScenario.launch(SmsLoginActivity::class.java).also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }

    /**
     * Only log lines of the form "SMS to <phone>: code <digits>" count; smsCode takes the text
     * after "code " on the last one, so "SMS to 13800000011: code 1234" gives "1234".
     */
    private fun smsLog(phone: String) = server.server.log.filter { it.startsWith("SMS to $phone: code ") }
    private fun smsCode(phone: String) = smsLog(phone).last().substringAfter("code ")
    /**
     * Null when no toast was shown or its view is not a TextView.
     */
    private fun toastText() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()?.trim()

    /** The verify screen the login screen asked for (its own scenario closed), showing [phone]'s countdown. */
    private fun openVerify(login: ActivityScenario<SmsLoginActivity>, phone: String) {
        val verify = awaitStarted()
        assertEquals(VerifyCodeActivity::class.java.name, verify.component?.className)
        assertEquals(phone, verify.getStringExtra("phoneNumber"))
        // The login scenario is closed before verify is launched, so the matchers shared by both
        // screens, such as phoneField, point at the verify screen.
        login.close()
        ActivityScenario.launch<VerifyCodeActivity>(verify)
        compose.onNodeWithText("60秒后重新获取").assertExists()
    }

    @Test
    fun smsLogin_newUserGetsCodeResendsAndReachesProfileGuide() {
        val phone = "13800000011"
        val login = openLogin()
        // No carrier network: the one-key check fails and the SMS screen stays.
        assertFalse(sdk.isLoginPageShown)
        phoneField.performTextInput(phone)
        agreementBox.performClick()
        getCode.performClick()
        openVerify(login, phone)
        compose.onNodeWithText("验证码已发送至 +86 138 0000 0011").assertExists()

        // Moving the clock 60 s ends the countdown; the resend button then appears and sends a
        // second SMS, which the log count of 2 confirms.
        compose.mainClock.advanceTimeBy(60_000)
        awaitMain { runCatching { compose.onNodeWithText("重新获取验证码").assertExists() }.isSuccess }
        compose.onNodeWithText("重新获取验证码").performClick()
        awaitMain { smsLog(phone).size == 2 }
        compose.onNodeWithText("60秒后重新获取").assertExists()

        // Typing the whole code logs in without any submit tap.
        phoneField.performTextInput(smsCode(phone))
        val next = awaitStarted()
        assertEquals(ProfileGuideActivity::class.java.name, next.component?.className)
        // Masking keeps only the two task flags in the comparison, so other flags on the intent do
        // not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(server.server.log.any { it.startsWith("login ") && "($phone), new user" in it })
        assertNotEquals("", KVUtils.getToken())
        assertEquals(true, KVUtils.getUserInfo()?.registerFlag)
    }

    @Test
    fun loginScreenChecks_agreementLinks_wrongCode_returningUserGoesHome() {
        val phone = "13800000022"
        server.backend.users[phone] = User(phone).apply { registered = true }
        val login = openLogin()

        val agreement = compose.onNodeWithText("已阅读并同意", substring = true)
        // Each clickable link is found by its tag and must open WebActivity with a url ending in
        // that page's path.
        for ((tag, page) in listOf("user_protocol" to "/agreement/user", "privacy_protocol" to "/agreement/privacy")) {
            agreement.performFirstLinkClick { (it.item as LinkAnnotation.Clickable).tag == tag }
            val web = awaitStarted()
            assertEquals(WebActivity::class.java.name, web.component?.className)
            assertTrue(web.getStringExtra("url")!!.endsWith(page))
        }

        // Empty or short number: the button stays off.
        getCode.assertIsNotEnabled()
        phoneField.performTextInput("1380000")
        getCode.assertIsNotEnabled()
        // "1380000" plus "0022" makes the 11-digit "13800000022", the first length at which the
        // button turns on.
        phoneField.performTextInput("0022")
        getCode.assertIsEnabled()
        // Agreement not ticked: the privacy dialog asks on each tap and nothing is sent; agreeing sends the code.
        getCode.performClick()
        compose.onNodeWithText("不同意").performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("不同意").assertDoesNotExist()
        assertTrue(smsLog(phone).isEmpty())
        getCode.performClick()
        compose.onNodeWithText("同意").performClick()
        openVerify(login, phone)

        val code = smsCode(phone)
        // The wrong code is the code plus one, wrapped to four digits: "9999" becomes "0000", so
        // it never equals the code.
        phoneField.performTextInput(((code.toInt() + 1) % 10_000).toString().padStart(4, '0'))
        awaitMain { toastText() == "验证码错误" }
        assertEquals("", KVUtils.getToken())

        // Without clearing, the right code would be added to the wrong one already in the field.
        phoneField.performTextClearance()
        phoneField.performTextInput(code)
        assertEquals(HomeActivity::class.java.name, awaitStarted().component?.className)
        // The user was stored as registered, so the saved registerFlag is false and the start goes
        // to home, not the guide.
        assertEquals(false, KVUtils.getUserInfo()?.registerFlag)
    }

    @Test
    fun oneKeyLogin_carrierNumberLogsInToGuideThenHome() {
        val phone = "13900000033"
        PhoneNumberAuthHelper.simulateCarrier(phone)
        // With a carrier number, opening the screen logs in by one key alone: no number typed and
        // no SMS sent.
        ActivityScenario.launch(SmsLoginActivity::class.java)
        assertEquals(ProfileGuideActivity::class.java.name, awaitStarted().component?.className)
        assertTrue(server.server.log.any { "verifyMobile/getMobile" in it && phone in it })
        assertTrue(server.server.log.any { it.startsWith("login ") && "($phone), new user" in it })
        assertNotEquals("", KVUtils.getToken())
        // The one-key page is closed once navigation has started.
        assertFalse(sdk.isLoginPageShown)

        // The user was created by the first login, so this time the start goes to home.
        val again = ActivityScenario.launch(SmsLoginActivity::class.java)
        assertEquals(HomeActivity::class.java.name, awaitStarted().component?.className)
        // Recreated with the same view model: its login opens home once, not also from the old screen.
        again.recreate()
        assertEquals(HomeActivity::class.java.name, awaitStarted().component?.className)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun oneKeyTokenFailure_fallsBackToSmsLogin() {
        val phone = "13900000044"
        PhoneNumberAuthHelper.simulateCarrier(phone)
        // The next token request fails with this code, so no number lookup or login reaches the
        // backend.
        PhoneNumberAuthHelper.failNextLoginToken("600011")
        val login = openLogin()
        // The page the SDK opened is closed and the SMS screen is left to log in with.
        assertFalse(sdk.isLoginPageShown)
        // The SMS screen is left open, not finished, so the flow below can still log in by SMS.
        login.onActivity { assertFalse(it.isFinishing) }
        assertFalse(server.server.log.any { "getMobile" in it || "auth/login" in it })
        phoneField.performTextInput(phone)
        agreementBox.performClick()
        getCode.performClick()
        openVerify(login, phone)
    }
}
