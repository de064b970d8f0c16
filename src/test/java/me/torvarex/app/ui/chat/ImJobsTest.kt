package me.torvarex.app.ui.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.hyphenate.chat.EMClient
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.util.concurrent.TimeUnit
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.awaitMain
import me.torvarex.app.deeplink.LinkOpener
import me.torvarex.app.di.accessor.MsgManagerAccessor
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaType
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.web.WebActivity
import me.torvarex.app.utils.KVUtils
import me.torvarex.im.ChatUIKitClient
import me.torvarex.im.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.Society
import stubserver.User
import stubserver.im
import stubserver.society

@RunWith(RobolectricTestRunner::class)
class ImJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    private lateinit var user: User
    private val other = User("13800000099")
    private val group = Society("S-IM", "IMCODE", "聊天领地")

    /** Signed in and consented (the start sets the IM SDK up); the user and another are members of a society. */
    @Before
    fun signInAndJoin() {
        user = User("13800000031").also { server.backend.users[it.phone] = it }
        val session = server.backend.issueSession(user)
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        KVUtils.putLong("user_token_last_refresh_time", System.currentTimeMillis())
        group.members += listOf(user.userKey, other.userKey)
        server.backend.society.societies += group
        KVUtils.putBoolean("need_show_disclaimer", false)
        app.init()
    }

    /** The IM client is process-wide: sign it out so it stops asking this test's server. */
    @After
    fun signOutIm() {
        EMClient.getInstance().logout(true)
    }

    private fun rows(chat: Activity): List<View> {
        val list = chat.findViewById<RecyclerView>(R.id.message_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rowWithText(chat: Activity, text: String): View? =
        rows(chat).firstOrNull { it.findViewById<TextView>(R.id.tv_chatcontent)?.text?.toString() == text }

    private fun View.allViews(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

    // D2: signed in to IM as home does, the chat link opens the society's group chat: the title is
    // the group's name; a text sent shows as a sent row and reaches the server's conversation; a
    // message another member sends shows as a received row with the sender; a picture picked from
    // the extend menu is uploaded and sent.
    @Test
    fun groupChatSendsTextAndPictureAndShowsOtherMembersMessages() {
        EntryPointAccessors.fromApplication(app, MsgManagerAccessor::class.java).IMManager.fetchIMToken()
        awaitMain { ChatUIKitClient.isLoggedIn() }
        assertTrue(LinkOpener.openLink(app, "LD://EaseChatUIKit", """{"conversationId":"S-IM","chatType":1,"isJoin":true}"""))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component?.className)
        lateinit var chat: ChatActivity
        val scenario = ActivityScenario.launch<ChatActivity>(intent).onActivity { chat = it }
        awaitMain { runCatching { compose.onNodeWithText("聊天领地").assertExists() }.isSuccess }

        chat.findViewById<EditText>(R.id.et_sendmessage).setText("大家好")
        chat.findViewById<View>(R.id.btn_send).performClick()
        awaitMain { server.backend.im.conversations["S-IM"]?.any { it.content == "大家好" && it.from == user.userKey } == true }
        // Sending shows progress until the server took it.
        awaitMain { rowWithText(chat, "大家好")?.findViewById<View>(R.id.progress_bar)?.visibility == View.GONE }
        val sent = rowWithText(chat, "大家好")!!
        assertTrue(sent.findViewById<View>(R.id.msg_status) != null && sent.findViewById<View>(R.id.tv_chatcontent).width > 0)

        server.backend.im.send(other.userKey, "S-IM", "欢迎加入")
        awaitMain { rowWithText(chat, "欢迎加入") != null }
        val received = rowWithText(chat, "欢迎加入")!!
        assertTrue(received.findViewById<View>(R.id.msg_status) == null)
        assertEquals(other.userKey, received.findViewById<TextView>(R.id.tv_userid).text.toString())

        // "+" opens the extend menu; its picture item opens the gallery, whose pick is sent.
        chat.findViewById<View>(R.id.layout_chat).allViews().first { (it as? TextView)?.text == "+" }.performClick()
        chat.findViewById<View>(R.id.extend_item_picture).performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val pick = shadowOf(chat).nextStartedActivityForResult
        val file = File(app.cacheDir, "pick.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val media = LocalMedia(Uri.fromFile(file), MediaType.IMG, 8, 8, null, null, file.length(), "image/png")
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("gallery_result_data", arrayListOf(media)))
        awaitMain { server.backend.im.conversations["S-IM"]?.any { it.type == "IMAGE" } == true }
        val picture = server.backend.im.conversations["S-IM"]!!.single { it.type == "IMAGE" }
        assertEquals(user.userKey, picture.from)
        assertArrayEquals(file.readBytes(), server.backend.files[picture.content.substringAfter("/files/")])
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(rows(chat).any { it.findViewById<View>(R.id.image) != null && it.findViewById<View>(R.id.msg_status) != null })
        scenario.close()
    }

    // B5: home signs in to IM; messages other members send to the user's group show as the
    // unread count on the message entry, which clears when tapped (read) and opens the list.
    @Test
    fun homeBadgeCountsUnreadMessagesAndClearsWhenRead() {
        Navigators.with<MainNav>(app).create().home()
        ActivityScenario.launch<HomeActivity>(shadowOf(app).nextStartedActivity)
        awaitMain { ChatUIKitClient.isLoggedIn() }
        server.backend.im.send(other.userKey, "S-IM", "一")
        server.backend.im.send(other.userKey, "S-IM", "二")
        val badge = hasText("2") and hasAnyAncestor(hasClickAction())
        awaitMain { compose.onAllNodes(badge, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

        // The entry drops taps within its first 500 ms of clock (a debounce), as home's other taps do.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNode(hasClickAction() and hasAnyDescendant(hasText("2")), useUnmergedTree = true).performClick()
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(badge, useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        assertEquals(0, EMClient.getInstance().chatManager().unreadMessageCount)
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }
}
