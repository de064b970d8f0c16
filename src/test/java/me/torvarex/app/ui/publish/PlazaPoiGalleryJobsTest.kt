/*
 * Tests four flows, each opened through the app's navigators: event plaza paging and likes, the
 * POI picker returning a place to a page or to a web page's callback, and the gallery's
 * multi-pick, crop and long-library paging. Each test first seeds the StubBackend or the device's
 * media. Where it needs a session, `signIn` stores a token and minimal user info in `KVUtils`
 * before any screen opens. Screens are launched from the intent the route left on the shadow
 * application. Results are read from view-model state flows, backend records, activity results or
 * the WebView's last evaluated script. Where screens animate, the Compose main clock is switched
 * to manual and advanced by hand inside the polling waits.
 */
package me.torvarex.app.ui.publish

import android.Manifest
import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.TimeUnit
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.addImage
import me.torvarex.app.awaitMain
import me.torvarex.app.cropInUCrop
import me.torvarex.app.deliverGallery
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.gallery.GalleryActivity
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.navigation.EventNav
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.PublishNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.openStartedGallery
import me.torvarex.app.readyForGallery
import me.torvarex.app.ui.address.PoiActivity
import me.torvarex.app.ui.address.PoiSearchState
import me.torvarex.app.ui.address.PoiViewModel
import me.torvarex.app.ui.eventplaza.EventPlazaActivity
import me.torvarex.app.ui.eventplaza.EventPlazaViewModel
import me.torvarex.app.ui.web.WebActivity
import me.torvarex.app.ui.web.WebFragment
import me.torvarex.app.utils.KVUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.User
import stubserver.events
import stubserver.social

@RunWith(RobolectricTestRunner::class)
class PlazaPoiGalleryJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    /**
     * Registers the user in the backend, stores a session token and caches user info holding only
     * the user key and phone number.
     */
    private fun signIn(phone: String): User {
        val user = User(phone).also { server.backend.users[phone] = it }
        val session = server.backend.issueSession(user)
        KVUtils.saveToken(session.token)
        KVUtils.saveUserInfo(UserInfo(userKey = user.userKey, phoneNum = phone))
        return user
    }

    // B7: the plaza lists the square's events, asks for the next page near the end of the first,
    // and the like on the shown event toggles on the server and on screen.
    @Test
    fun plazaPagesEventsAndTogglesALike() {
        val user = signIn("13800000031")
        // 23 events give a full first page of 20 and a second page of 3. Event 0 has an empty
        // media list, and every other event has one 600×800 picture.
        repeat(23) { i ->
            // The first event has no media at all.
            val media = if (i == 0) emptyList() else listOf(mapOf("path" to "https://oss.webapp.example/e$i.jpg", "width" to "600", "height" to "800"))
            server.backend.events.events += mapOf("code" to "E$i", "title" to "活动$i", "nickName" to "发起人$i", "shareCount" to "7", "mediaRes" to media)
        }
        // From here the Compose clock moves only when advanced, so each wait below advances it by
        // 100 ms per poll.
        compose.mainClock.autoAdvance = false
        Navigators.with<EventNav>(app).create().plaza()
        val scenario = ActivityScenario.launch<EventPlazaActivity>(shadowOf(app).nextStartedActivity)
        lateinit var plaza: EventPlazaActivity
        scenario.onActivity { plaza = it }
        val state = ViewModelProvider(plaza)[EventPlazaViewModel::class.java].eventPlazaStateFlow
        // The first page holds 20 of the 23 events.
        awaitMain { state.value.dataList.size == 20 }
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("活动0").assertExists()

        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(17)
        // Scrolling to index 17, near the end of the first page, makes the plaza ask for the next
        // page. Afterwards the list holds all 23, ending at `E22`.
        awaitMain { compose.mainClock.advanceTimeBy(100); state.value.dataList.size == 23 }
        assertEquals("E22", state.value.dataList.last().code)
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("活动17").assertExists()

        // Taps closer than 500 ms of uptime to the last one are dropped: a moment passes first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Event 17 shows a like count of "0". Tapping it should make its entry liked with count
        // "1" in state and liked on the backend. Tapping "1" then reverses both.
        compose.onNodeWithText("0").performClick()
        awaitMain { compose.mainClock.advanceTimeBy(100); state.value.dataList[17].isLike == 1 }
        assertEquals("1", state.value.dataList[17].likeCount)
        assertTrue(server.backend.social.isLiked("E17", user.userKey))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("1").performClick()
        awaitMain { compose.mainClock.advanceTimeBy(100); state.value.dataList[17].isLike == 0 }
        assertTrue(!server.backend.social.isLiked("E17", user.userKey))
        scenario.close()
    }

    /**
     * Returns titles only when the search state is `Success`, and an empty list otherwise, so
     * waits keep polling through loading or failed states.
     */
    private fun poiTitles(poi: PoiActivity) =
        (ViewModelProvider(poi)[PoiViewModel::class.java].poiState.value.searchState as? PoiSearchState.Success)?.data?.map { it.title }.orEmpty()

    /** Checks [nearby] is listed on entry, picks [title] after searching for [keyword], and confirms. */
    private fun pickPlace(poi: PoiActivity, nearby: String, keyword: String, title: String) {
        // Nearby places around the map's first camera position fill the list on entry.
        awaitMain { nearby in poiTitles(poi) }
        compose.onNodeWithText(nearby).assertExists()
        compose.onNode(hasSetTextAction()).performTextInput(keyword)
        // The keyword must narrow the list to exactly the one expected title.
        awaitMain { poiTitles(poi) == listOf(title) }
        compose.onNodeWithText(title).performClick()
        compose.onNodeWithText("Confirm").performClick()
        // Runs the work queued by "Confirm", so the picked place is delivered before the caller
        // checks the result.
        ShadowLooper.idleMainLooper()
    }

    // B8: from the publish route, the list is filled on entry, a keyword search narrows it and the
    // picked place comes back as poiInfo; from a web page's route the place goes to its callback.
    @Test
    fun poiPickerReturnsThePickedPlaceToThePageOrTheWeb() {
        signIn("13800000032")
        Navigators.with<PublishNav>(app).create().poi("")
        // Launched for a result so the scenario exposes the result code and data the picker sets.
        val scenario = ActivityScenario.launchActivityForResult<PoiActivity>(shadowOf(app).nextStartedActivity)
        scenario.onActivity { pickPlace(it, "天安门广场", "烤鸭", "三里屯烤鸭店") }
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        // The picked place comes back as a JSON string under `POI_DATA_KEY`, with `title` and a
        // nested `latLng`.
        val info = JsonParser.parseString(scenario.result.resultData.getStringExtra(PoiActivity.POI_DATA_KEY)).asJsonObject
        assertEquals("三里屯烤鸭店", info["title"].asString)
        scenario.close()
        // The latitude must match the backend's value for the picked place to within 1e-6.
        assertEquals(39.9209, info["latLng"].asJsonObject["latitude"].asDouble, 1e-6)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        compose.mainClock.autoAdvance = false
        val url = "https://h5.webapp.example/activity/edit.html"
        Navigators.with<WebNav>(app).create().web(url, "活动", showTitleBar = true)
        val web = ActivityScenario.launch<WebActivity>(shadowOf(app).nextStartedActivity)
        lateinit var webView: WebView
        // The bridge WebView is taken from the `WebFragment` in the `webFragment` container.
        web.onActivity { webView = (it.supportFragmentManager.findFragmentById(me.torvarex.app.R.id.webFragment) as WebFragment).bridgeWebView }
        // Robolectric's WebView does not load pages, so the page-finished callback is called
        // directly on its client.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        // The message nests JSON as strings. `routeParameter` is a JSON string inside the route,
        // and the route is a JSON string in the message's `data`. The `callbackId` "js_cb_loc" is
        // what the answer must carry.
        val route = JSONObject().put("routeName", "Common/LDChooseLoctVC")
            .put("routeParameter", JSONObject().put("name", "人民广场").put("latitude", 31.2304).put("longitude", 121.4737).toString())
        val port = shadowOf(webView).getJavascriptInterface("__JsBridgeNative")
        // The object registered as "__JsBridgeNative" is called reflectively through its
        // `postMessage(String)`, as page script would call it.
        port.javaClass.getDeclaredMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(port, JSONObject().put("handlerName", "routeTo").put("callbackId", "js_cb_loc").put("data", route.toString()).toString())
        ShadowLooper.idleMainLooper()
        val picker = shadowOf(app).nextStartedActivity
        // Only a picker started from the bridge carries `fromWeb` set to true.
        assertTrue(picker.getBooleanExtra("fromWeb", false))
        // The clock runs on its own again for the picker screen.
        compose.mainClock.autoAdvance = true
        val webPicker = ActivityScenario.launch<PoiActivity>(picker)
        webPicker.onActivity { pickPlace(it, "东方明珠", "小笼", "陆家嘴小笼馆") }
        // The place reaches the page as evaluated script that names the callback id and contains
        // the picked title.
        awaitMain { shadowOf(webView).lastEvaluatedJavascript?.contains("js_cb_loc") == true }
        val answer = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(answer, answer.contains("陆家嘴小笼馆"))
        // Closed with their work run, so none of it is left queued past the test.
        webPicker.close()
        web.close()
        ShadowLooper.idleMainLooper()
    }

    /** Runs Gallery.create(host)...forResult the way the callers do, and opens the gallery it starts. */
    private fun openGallery(host: FragmentActivity, configure: Gallery.Builder.() -> Unit, results: MutableList<List<LocalMedia>>): ActivityController<GalleryActivity> {
        // `forResult` appends each list the gallery returns to `results`. The looper runs so the
        // gallery's intent is started before it is opened.
        Gallery.create(host).apply(configure).forResult { results += it }
        ShadowLooper.idleMainLooper()
        return openStartedGallery(host)
    }

    // C1: two images picked in the grid come back to the caller as a list; a single pick with crop
    // goes through the cropper and a square cropped file comes back.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun galleryReturnsPickedImagesAndACroppedOne() {
        readyForGallery()
        addImage("red.jpg", 400, 300, Color.RED)
        addImage("blue.jpg", 400, 300, Color.BLUE)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<List<LocalMedia>>()

        val gallery = openGallery(host, { maxSelection(9) }, results)
        // Clickable nodes whose parent is also clickable, taken to be each cell's selection
        // control, so the first two taps select the two pictures.
        val checks = compose.onAllNodes(hasClickAction() and hasParent(hasClickAction()))
        checks[0].performClick()
        checks[1].performClick()
        // The button text shows the selected count over the `maxSelection` of 9.
        compose.onNodeWithText("确定(2/9)").performClick()
        deliverGallery(host, gallery)
        awaitMain { results.size == 1 }
        assertEquals(2, results[0].size)
        // One callback carries both picks as a single list of two images.
        assertTrue(results[0].all { it.isImage() })

        // `single()` with crop makes one tap go straight to the cropper, and the cropped file is
        // returned as the one result.
        val cropGallery = openGallery(host, { single().needCrop(true) }, results)
        // The grid's cells after the capture tile.
        compose.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()))[1].performClick()
        ShadowLooper.idleMainLooper()
        cropInUCrop(cropGallery.get())
        deliverGallery(host, cropGallery)
        awaitMain { results.size == 2 }
        val cropped = File(results[1].single().availablePath!!)
        // `inJustDecodeBounds` reads only the size, so the check is that the file decodes with a
        // positive width equal to its height.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(cropped.path, bounds)
        assertTrue(bounds.outWidth > 0)
        assertEquals(bounds.outWidth, bounds.outHeight)
    }

    // C1: a library longer than the first pages lists each picture once, however far it is paged.
    @Test
    fun galleryPagesALongLibraryWithoutRepeats() {
        readyForGallery()
        // 262 tiny pictures, more than the gallery's first pages hold.
        repeat(262) { addImage("p$it.jpg", 8, 8, Color.GRAY) }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        openGallery(host, { maxSelection(9) }, mutableListOf())
        // Scrolls down 60 cells at a time as the pages load, until the last picture (cell 262, after
        // the capture tile) is in the grid.
        val grid = compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        var index = 0
        awaitMain {
            compose.waitForIdle()
            // A scroll fails while the target cell is not yet loaded, so `index` grows only after
            // it succeeds: 60, 120, 180, 240. After that, each poll tries cell 262.
            if (runCatching { grid.performScrollToIndex(index + 60) }.isSuccess) index += 60
            index >= 240 && runCatching { grid.performScrollToIndex(262) }.isSuccess
        }
        compose.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction())).onFirst().performClick()
        // Tapping a visible cell leads to text ending in "/262", matching the 262 pictures added
        // with none counted twice.
        compose.onNodeWithText("/262", substring = true).assertExists()
    }
}
