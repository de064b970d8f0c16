/*
 * Tests the publish screen end to end on a tall screen: a picture post with a mention, a place and
 * a society, AI writing with an unpaid purchase of more uses, and a video post going through the
 * upload queue shown on home. Pickers the screen starts for a result are mostly answered by
 * `receiveResult` on the activity's shadow, with a hand-built result. The follow list is the
 * exception and runs for real, its result forwarded. The StubBackend records posts, uploaded
 * files, orders, AI uses and LDE balances, which the assertions read. Two steps hold the lock on a
 * backend collection, keeping the backend's answer back while the screen's in-between state is
 * checked.
 */
package me.torvarex.app.ui.publish

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.GsonUtils
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.R
import me.torvarex.app.StubBackend
import me.torvarex.app.awaitMain
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaType
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.PublishNav
import me.torvarex.app.navigation.param.PublishParam
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.address.PoiActivity
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.publish.follow.FollowListActivity
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.OSS_HOST
import stubserver.Society
import stubserver.User
import stubserver.publish
import stubserver.social
import stubserver.society

// A tall screen, so the publish form's rows below the text field are on screen to tap.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class PublishJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    /**
     * Substring matching, so the text may appear inside a longer label.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun idle(ms: Long = 500) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Besides the token, stores a refresh token and the current time under
     * "user_token_last_refresh_time".
     */
    private fun signIn(phone: String): User {
        val user = User(phone).also { server.backend.users[phone] = it }
        val session = server.backend.issueSession(user)
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        KVUtils.putLong("user_token_last_refresh_time", System.currentTimeMillis())
        return user
    }

    /** Home as its route opens it, and the publish screen its publish button opens. */
    private fun openPublishFromHome(): PublishActivity {
        // The home screen gets a second of simulated time to settle before its publish view is
        // tapped. That view is a classic `View`, not a Compose node.
        Navigators.with<MainNav>(app).create().home()
        val home = ActivityScenario.launch<HomeActivity>(shadowOf(app).nextStartedActivity).also { idle(1000) }
        home.onActivity { it.findViewById<View>(R.id.publish_dynamic_iv).performClick() }
        return launchPublish()
    }

    private fun launchPublish(): PublishActivity {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PublishActivity::class.java.name, intent.component?.className)
        lateinit var publish: PublishActivity
        ActivityScenario.launch<PublishActivity>(intent).onActivity { publish = it }
        return publish
    }

    /** The gallery the screen opens on its own answers with [media], as its result does. */
    private fun PublishActivity.pickFromGallery(vararg media: LocalMedia) {
        idle()
        // After idling, the gallery the publish screen started on its own is the next activity it
        // started for a result. It is answered with `media` under "gallery_result_data".
        val gallery = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(gallery, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("gallery_result_data", arrayListOf(*media)))
        idle()
    }

    private fun picture(name: String, width: Int, height: Int, rgb: Int): LocalMedia {
        val file = File(app.cacheDir, name)
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        // Fills every pixel with `rgb` and writes a PNG through the JVM's ImageIO. The
        // `LocalMedia` points at that file through both its URI and its `cachePath`.
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
        ImageIO.write(image, "png", file)
        return LocalMedia(Uri.fromFile(file), MediaType.IMG, width, height, null, null, file.length(), "image/png", cachePath = file.path)
    }

    private fun PublishActivity.startedForResult(): Intent = shadowOf(this).nextStartedActivityForResult.intent

    private fun typeContent(text: String) {
        // The title field comes first, then the content.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(text)
        idle()
    }

    /**
     * Reads a plain toast's text, or else the text of a toast whose view is a `TextView`.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString() ?: (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    @Test
    fun picturePostWithMentionPlaceAndSocietyIsUploadedPublishedAndRewarded() {
        val me = signIn("13800000021")
        val friend = User("13800000022").also { it.nickname = "小海"; server.backend.users[it.phone] = it }
        // The friend is followed by the user and the society has the user as a member, so both
        // appear in the pickers.
        server.backend.social.following(me.userKey) += friend.userKey
        val club = Society("S-301", "ld301", "海滨摄影社").also { it.members += me.userKey; server.backend.society.societies += it }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        val publish = openPublishFromHome()
        val photo = picture("beach.png", 64, 48, 0x2060d0)
        publish.pickFromGallery(photo)
        // The trailing space separates the typed text from the mention inserted next. The post's
        // text is expected to be "海边的一天 @小海".
        typeContent("海边的一天 ")

        // @: the followed users' list, a tap returns the pick.
        compose.onNodeWithText("@用户").performClick()
        val at = publish.startedForResult()
        // The follow list really runs. Its result is then handed to the publish screen as the
        // answer to the intent it started.
        val follow = ActivityScenario.launchActivityForResult<FollowListActivity>(at)
        awaitMain { shows("小海") }
        compose.onNodeWithText("小海").performClick()
        shadowOf(publish).receiveResult(at, Activity.RESULT_OK, follow.result.resultData)
        follow.close()
        idle()
        compose.onNodeWithText("@小海", substring = true).assertExists()

        // The place, as the POI picker hands it back.
        compose.onNodeWithText(publish.getString(R.string.select_location)).performClick()
        val place = PoiActivity.SelectedPoiInfo("星海广场", LatLng(38.88, 121.68), "大连市沙河口区")
        // The place is given back as JSON under "poiInfo", the form the picker returns.
        shadowOf(publish).receiveResult(publish.startedForResult(), Activity.RESULT_OK, Intent().putExtra("poiInfo", GsonUtils.toJson(place)))
        idle()
        compose.onNodeWithText("星海广场").assertExists()

        // A society the user joined, from the link dialog.
        // The stand-in answers once the dialog has settled on its loading view (an answer that
        // lands while the dialog first composes can be missed by it under this host).
        synchronized(server.backend.society.societies) {
            compose.onNodeWithText(publish.getString(R.string.dynamic_link_hint_info)).performClick()
            idle(1000)
        }
        awaitMain { shows("海滨摄影社") }
        compose.onNodeWithText("海滨摄影社").performClick()
        idle()

        compose.onNodeWithText("发布").performClick()
        // Home takes the reward event and shows what the first post earned.
        awaitMain { shows("+10 LDE") }
        // Exactly one post must exist, carrying the mention's user key, the place, the society id
        // and one uploaded picture.
        val post = server.backend.publish.posts.single()
        assertEquals("海边的一天 @小海", post.text.trim())
        assertEquals(listOf(friend.userKey), post.mentions)
        assertEquals("星海广场", post.address)
        assertEquals(38.88, post.latitude!!, 1e-9)
        assertEquals(listOf(club.societyId), post.societyIds)
        val key = post.media.single()["relativePath"].toString()
        // The media's `path` is `OSS_HOST` followed by its `relativePath`. That key must hold the
        // exact bytes of the picked file.
        assertEquals(OSS_HOST + key, post.media.single()["path"])
        assertArrayEquals(File(photo.cachePath!!).readBytes(), server.backend.files[key])
        // The first post earns 10 LDE on the backend, the amount home shows.
        assertEquals(10.0, server.backend.publish.lde[me.userKey]!!, 0.0)
    }

    @Test
    fun aiWritingFillsTheTextFromTheStreamAndBuyingUsesStopsUnpaid() {
        val me = signIn("13800000023")
        // A balance of 30 LDE, which must be unchanged after the unpaid order.
        server.backend.publish.lde[me.userKey] = 30.0
        // Stored before the publish screen opens, which then offers "AI帮写".
        KVUtils.saveShowConfig("""{"AI":true}""")
        // Opens the publish screen directly through its route rather than from home.
        NavTask(PublishNav::class.java).context(app).create().normal(PublishParam())
        val publish = launchPublish()
        publish.pickFromGallery(picture("sea.png", 64, 48, 0x2060d0))
        typeContent("周末出海")

        compose.onNodeWithText("AI帮写").performClick()
        // The stream's text includes the typed "周末出海", and the screen then shows two uses left.
        val written = "今天随手拍了一张横幅的蓝色照片，周末出海，心情开心～"
        awaitMain { shows(written) }
        awaitMain { shows("剩余2次") }

        // Buying more uses: the order is placed but not paid, so the count stays.
        compose.onNodeWithText("剩余2次").performClick()
        awaitMain { shows("立即购买") }
        compose.onNodeWithText("立即购买").performClick()
        awaitMain { toast() == "订单未支付" }
        val order = server.backend.publish.orders.single()
        assertEquals("PAYING", order.state)
        // The order stays in "PAYING", so the use count stays at 2 and no LDE is taken.
        assertEquals(2, server.backend.publish.aiUses[me.userKey])
        assertEquals(30.0, server.backend.publish.lde[me.userKey]!!, 0.0)

        // The written text goes into the post.
        compose.onNodeWithText("添加").performClick()
        idle()
        // "添加" puts the written text into the content field, the second editable field.
        compose.onAllNodes(hasSetTextAction())[1].assert(hasText(written))
    }

    @Test
    fun videoPostGoesThroughTheQueueWithProgressOnHome() {
        val me = signIn("13800000024")
        val publish = openPublishFromHome()
        // A 3 MiB file whose bytes repeat 0 to 250. The `LocalMedia` gives it a video type and
        // 720×1280 size.
        val file = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(3 * 1024 * 1024) { (it % 251).toByte() }) }
        publish.pickFromGallery(LocalMedia(Uri.fromFile(file), MediaType.VIDEO, 720, 1280, 15_000L, 2_000_000L, file.length(), "video/mp4", cachePath = file.path))
        typeContent("出海视频")

        // While the stand-in holds its posts (the publish call waits on them), the upload has gone
        // through the VOD stand-in and home shows the queue's progress.
        synchronized(server.backend.publish.posts) {
            compose.onNodeWithText("发布").performClick()
            awaitMain { shows("99%") }
            compose.onNodeWithText("正在努力上传中，你先别急").assertExists()
        }
        // Once the lock is released the post is stored, and the home progress message goes away.
        awaitMain { server.backend.publish.posts.isNotEmpty() && !shows("正在努力上传中") }
        val post = server.backend.publish.posts.single()
        assertEquals("VIDEO", post.mediaType)
        // The post refers by video id to an upload recorded under the picked file's name.
        assertEquals("clip.mp4", server.backend.publish.videos.getValue(post.videoId!!).fileName)
        assertEquals(me.userKey, post.userKey)
        awaitMain { shows("+10 LDE") }
    }
}
