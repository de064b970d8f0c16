package me.torvarex.app.ui.home

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.SemanticsMatcher
import kotlin.math.abs
import me.torvarex.app.utils.MapMarkerUtils
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onFirst
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.LocalPlaces
import com.amap.api.services.core.PoiItemV2
import kotlin.math.roundToInt
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.network.entity.PublishRewardBean
import me.torvarex.app.ui.eventplaza.EventPlazaActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.awaitMain
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.ui.home.activity.HomeActivity
import me.torvarex.app.ui.home.components.HomeTab
import me.torvarex.app.ui.splash.SplashActivity
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.MarkerInfo
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.RedPacket
import stubserver.User
import stubserver.home
import stubserver.social

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    private fun signIn(phone: String): User {
        val user = User(phone).also { server.backend.users[phone] = it }
        val session = server.backend.issueSession(user)
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        return user
    }

    private fun serveCategories() {
        server.backend.configs["MAP_INDEX_TOP_TAGS"] =
            """[{"tagName":"全部","tagKey":"all","poiType":"","poiCategoryList":[]},{"tagName":"美食","tagKey":"food","poiType":"merchant","poiCategoryList":["food"]}]"""
    }

    private fun merchant(bizId: String, category: String, lat: Double, lng: Double) = mapOf(
        "bizId" to bizId, "latitude" to lat, "longitude" to lng, "poiType" to "poi",
        "bizPoiInfo" to mapOf(
            "bizType" to "merchant", "bizCategory" to category,
            "merchantInfo" to mapOf("merchantCode" to "M-$bizId", "shortName" to "店$bizId", "fullName" to "店铺$bizId", "showType" to "MERCHANT"),
        ),
    )

    private val opened = mutableListOf<ActivityScenario<*>>()

    /** Homes of earlier tests would still hear the app-wide bus: close them. */
    @After
    fun closeHomes() = opened.forEach { it.close() }

    /** Opens home the way the app's route does, and runs it until resumed. */
    private fun launchHome(): ActivityScenario<HomeActivity> {
        Navigators.with<MainNav>(app).create().home()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component?.className)
        return ActivityScenario.launch<HomeActivity>(intent).also {
            opened += it
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
    }

    private fun HomeActivity.markerIds(): Set<String> =
        aMap.mapScreenMarkers.mapNotNull { (it.`object` as? MarkerInfo)?.data?.bizId }.toSet()

    // B1: signed in, the start routes to home; home loads the categories and user info, switches
    // tabs (also by the route's tabIndex) and exits on a second back press.
    @Test
    fun homeLoadsConfigAndUserAndHandlesTabsAndBack() {
        val user = signIn("13800000011")
        serveCategories()
        server.backend.configs["HOMEPAGE_AD"] =
            """[{"icon":"https://www.webapp.example/a.png","name":"新春","routeName":"web","sort":1},{"icon":"https://www.webapp.example/b.png","name":"活动","routeName":"web","sort":2}]"""
        server.backend.home.showConfigs["Android"] = mutableMapOf("2.0.0" to """{"IDO":true}""", "9.0.0" to """{"IDO":false}""")
        KVUtils.putBoolean("need_show_disclaimer", false)
        ActivityScenario.launch(SplashActivity::class.java)
        var started: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(HomeActivity::class.java.name, started!!.component?.className)

        val controller = Robolectric.buildActivity(HomeActivity::class.java, started).setup()
        val home = controller.get()
        awaitMain { home.mViewModel.mapPoiCategory.value.size == 2 && KVUtils.getUserInfo()?.userKey == user.userKey }
        assertEquals("food", home.mViewModel.mapPoiCategory.value[1].tagKey)
        compose.onNodeWithText("美食").assertExists()

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The map fills the screen and the controls over it can be seen and tapped.
        assertEquals(home.window.decorView.width, home.findViewById<View>(R.id.map).width)
        val plaza = home.findViewById<View>(R.id.ld_home_active_iv)
        assertTrue(plaza.isShown && plaza.width > 0 && plaza.height > 0)
        assertTrue(plaza.performClick())
        assertEquals(EventPlazaActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        compose.onNodeWithText(HomeTab.TASK.text).performClick()
        assertEquals(HomeTab.TASK, home.mViewModel.currentTabFlow.value)
        // Two more resumes: the banner holds the configured ads once, and the show config is the
        // one for this client version.
        repeat(2) { controller.pause().resume() }
        awaitMain { server.server.log.count { "HOMEPAGE_AD" in it } >= 3 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("新春", "活动"), home.mViewModel.homeAdBannerData.value.map { it.name })
        assertTrue(KVUtils.getShowConfig().ido)
        assertEquals(
            ActivityInfo.LAUNCH_SINGLE_TASK,
            app.packageManager.getActivityInfo(ComponentName(app, HomeActivity::class.java), 0).launchMode,
        )
        Navigators.with<MainNav>(app).create().home(HomeTab.CENTER.ordinal)
        controller.newIntent(shadowOf(app).nextStartedActivity)
        assertEquals(HomeTab.CENTER, home.mViewModel.currentTabFlow.value)
        controller.newIntent(Intent(app, HomeActivity::class.java).putExtra("tabIndex", HomeTab.MAP.ordinal))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        home.onBackPressedDispatcher.onBackPressed()
        assertEquals("再按一次退出程序", (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString())
        assertTrue(!home.isFinishing)
        // The second press within 2 s exits: the activities finish, then the process is ended.
        val exit = refuseExit { home.onBackPressedDispatcher.onBackPressed() }
        assertEquals(0, exit)
        assertTrue(home.isFinishing)
        controller.destroy()
    }

    private class ExitCalled(val status: Int) : SecurityException()

    /** Runs [block] with System.exit refused; the status it was called with, or null. */
    @Suppress("DEPRECATION")
    private fun refuseExit(block: () -> Unit): Int? {
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw ExitCalled(status)
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
        })
        return try {
            block()
            null
        } catch (e: ExitCalled) {
            e.status
        } finally {
            System.setSecurityManager(previous)
        }
    }

    // B2: the map asks for the contents around its centre; markers come for the points in range,
    // and a category in the row narrows them to its type and categories.
    @Test
    fun mapShowsContentInRangeAndCategoryFilters() {
        signIn("13800000012")
        serveCategories()
        server.backend.home.contents += listOf(
            merchant("A1", "food", 39.910, 116.400),
            merchant("A2", "hotel", 39.905, 116.390),
            merchant("FAR", "food", 31.230, 121.470),
            // Numeric ids, one the other's suffix: the filter must still remove "12".
            merchant("12", "hotel", 39.908, 116.398),
            merchant("2", "food", 39.912, 116.392),
            mapOf("bizId" to "R1", "latitude" to 39.915, "longitude" to 116.395, "poiType" to "region",
                "region" to mapOf("name" to "东城", "content" to "12个内容")),
        )
        lateinit var home: HomeActivity
        launchHome().onActivity { home = it }
        awaitMain { home.mViewModel.mapPoiCategory.value.size == 2 }
        val centre = home.aMap.cameraPosition.target
        LocalPlaces.add(PoiItemV2("P1", LatLonPoint(centre.latitude, centre.longitude), "广场", "一号", "", "北京市", "北京市", "东城区"))

        compose.onNodeWithText("全部").performClick()
        awaitMain { home.markerIds().isNotEmpty() }
        assertEquals(setOf("A1", "A2", "R1", "12", "2"), home.markerIds())
        val query = server.backend.home.rangeQueries.last()
        assertEquals(home.aMap.cameraPosition.zoom.toDouble(), (query["zoomLevel"] as Number).toDouble(), 1e-3)
        // The query is made around the camera target (the centre of the map view).
        assertEquals(centre.latitude, (query["latitude"] as Number).toDouble(), 1e-4)
        assertEquals(centre.longitude, (query["longitude"] as Number).toDouble(), 1e-4)
        // The area label names the district there once the camera stops.
        home.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 14f))
        awaitMain { home.findViewById<TextView>(R.id.tv_area).text.toString() == "东城区" }
        LocalPlaces.clear()

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("美食").performClick()
        awaitMain { home.markerIds() == setOf("A1", "2") }
        assertEquals(listOf("food"), server.backend.home.rangeQueries.last()["categoryList"])
    }

    /**
     * Runs 3 s of frames on the paused test clock. The window is drawn each frame too (Robolectric
     * draws nothing by itself), as MotionLayout moves its transition when drawn.
     */
    private fun HomeActivity.settleFrames() {
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(30) {
            compose.mainClock.advanceTimeBy(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            window.decorView.draw(frame)
        }
    }

    private fun content(bizId: String, code: String, poster: String, lat: Double, lng: Double) = mapOf(
        "bizId" to bizId, "latitude" to lat, "longitude" to lng, "poiType" to "poi",
        "bizPoiInfo" to mapOf(
            "bizType" to "content", "bizCategory" to "",
            "contentInfo" to mapOf("contentCode" to code, "title" to "标题$code", "content" to "内容$code", "type" to "GENERAL"),
            "userInfo" to mapOf("userKey" to poster, "nickname" to "作者", "followStatus" to 0),
        ),
    )

    private fun redPacket(bizId: String, code: String, lat: Double, lng: Double) = mapOf(
        "bizId" to bizId, "latitude" to lat, "longitude" to lng, "poiType" to "poi",
        "bizPoiInfo" to mapOf("bizType" to "red_packet", "redPacketInfo" to mapOf("instanceCode" to code)),
    )

    /** Runs frames of the paused test clock and the main looper until [done] holds. */
    private fun awaitFrames(done: () -> Boolean) = awaitMain {
        compose.mainClock.advanceTimeBy(100)
        done()
    }

    /** Taps the main marker of [bizId] where the map draws it, through the window. */
    private fun HomeActivity.tapMarker(bizId: String) {
        val marker = aMap.mapScreenMarkers.first { (it.`object` as? MarkerInfo)?.data?.bizId == bizId && it.zIndex == 2f }
        val point = aMap.projection.toScreenLocation(marker.position)
        val icon = marker.icons[0]
        val location = IntArray(2).also { findViewById<View>(R.id.map).getLocationInWindow(it) }
        val x = location[0] + point.x + (0.5f - marker.anchorU) * icon.width
        val y = location[1] + point.y + (0.5f - marker.anchorV) * icon.height
        val time = android.os.SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    // B3: a tapped content marker opens the sheet with the stand-in's detail for that point; like
    // and follow there change the stand-in's state and the sheet.
    @Test
    fun markerOpensDetailSheetWithLikeAndFollow() {
        val user = signIn("13800000013")
        serveCategories()
        server.backend.home.contents += content("C1", "CC1", "poster1", 39.910, 116.400)
        server.backend.home.poiDetails["CC1"] = mapOf(
            "bizType" to "content", "bizCode" to "CC1",
            "contentInfo" to mapOf("code" to "CC1", "type" to "GENERAL", "title" to "湖边晨跑", "textContent" to "一起来跑步", "userKey" to "poster1"),
        )
        server.backend.social.likers("CC1") += (1..11).map { "fan$it" }
        lateinit var home: HomeActivity
        launchHome().onActivity { home = it }
        awaitMain { home.mViewModel.mapPoiCategory.value.size == 2 }
        compose.onNodeWithText("全部").performClick()
        awaitMain { "C1" in home.markerIds() }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // The detail cards run endless animations (comment marquee): frames go by the test clock.
        compose.mainClock.autoAdvance = false
        home.tapMarker("C1")
        // The sheet settles over 3 s of frames before its nodes are read.
        home.settleFrames()
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        awaitFrames { compose.onAllNodesWithText("湖边晨跑").fetchSemanticsNodes().isNotEmpty() }
        // The floating map controls went out of the way of the sheet (the motion scene's end).
        awaitFrames { home.window.decorView.draw(frame); !home.findViewById<View>(R.id.ld_home_active_iv).isShown }
        compose.onAllNodesWithText("11").onFirst().performClick()
        awaitFrames { compose.onAllNodesWithText("12").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(server.backend.social.isLiked("CC1", user.userKey))

        // The follow badge under the selected poster's avatar.
        val density = home.resources.displayMetrics.density
        val badge = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().first {
            it.size.width == (26 * density).roundToInt() && it.size.height == (16 * density).roundToInt()
        }
        compose.onAllNodes(hasClickAction()).filter(SemanticsMatcher("badge") { it.id == badge.id }).onFirst().performClick()
        awaitFrames { server.backend.social.isFollowing(user.userKey, "poster1") }
        awaitFrames { home.mViewModel.sheetDataList.value.first().bizPoiInfo?.userInfo?.followStatus == 2 }
    }

    private val HomeActivity.selectedId: String
        get() = (HomeActivity::class.java.getDeclaredField("markerUtils").apply { isAccessible = true }.get(this) as MapMarkerUtils).currentSelectedId.value

    /** The sheet page whose title stands nearest the screen's left edge. */
    private fun shownTitle(vararg titles: String): String = titles.minBy { title ->
        compose.onAllNodesWithText(title).fetchSemanticsNodes().minOfOrNull { abs(it.positionInRoot.x) } ?: Float.MAX_VALUE
    }

    // B3: after a touch cuts short the sheet's scroll to a chosen point, each page swiped to
    // selects its marker.
    @Test
    fun sheetPagerSelectsTheMarkerAfterAnInterruptedScroll() {
        signIn("13800000017")
        serveCategories()
        for (i in 1..2) {
            server.backend.home.contents += content("C$i", "CC$i", "poster$i", 39.912, 116.399 + i * 0.0008)
            server.backend.home.poiDetails["CC$i"] = mapOf(
                "bizType" to "content", "bizCode" to "CC$i",
                "contentInfo" to mapOf("code" to "CC$i", "type" to "GENERAL", "title" to "标题$i", "textContent" to "正文", "userKey" to "poster$i"),
            )
        }
        lateinit var home: HomeActivity
        launchHome().onActivity { home = it }
        awaitMain { home.mViewModel.mapPoiCategory.value.size == 2 }
        compose.onNodeWithText("全部").performClick()
        awaitMain { home.markerIds().containsAll(listOf("C1", "C2")) }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        compose.mainClock.autoAdvance = false
        home.tapMarker("C1")
        home.settleFrames()
        awaitFrames { compose.onAllNodesWithText("标题1").fetchSemanticsNodes().isNotEmpty() }

        // The second avatar in the row above selects its marker and starts the pager's scroll to its
        // page; a short drag cuts that scroll short.
        val density = home.resources.displayMetrics.density
        val avatarSize = ((home.window.decorView.width / density - 14 * 8) / 8 * density).roundToInt()
        val avatar = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.size.width == it.size.height && abs(it.size.width - avatarSize) <= 1 }.maxBy { it.positionInRoot.x }
        compose.onAllNodes(hasClickAction()).filter(SemanticsMatcher("avatar") { it.id == avatar.id }).onFirst().performClick()
        compose.mainClock.advanceTimeBy(48)
        compose.onAllNodesWithText("标题1").onFirst().performTouchInput { down(center); moveBy(Offset(60f, 0f)); up() }
        home.settleFrames()
        // Swipes after it move the selection with the page: to the second, then back to the first.
        for ((from, to) in listOf(1 to 2, 2 to 1)) {
            val title = compose.onAllNodesWithText("标题$from").onFirst()
            val x = title.fetchSemanticsNode().positionInRoot.x
            val (start, end) = home.window.decorView.width.let { w -> if (to > from) w * 0.9f to w * 0.1f else w * 0.1f to w * 0.9f }
            title.performTouchInput { swipe(Offset(start - x, centerY), Offset(end - x, centerY), 300) }
            home.settleFrames()
            assertEquals("标题$to", shownTitle("标题1", "标题2"))
            assertEquals("C$to", home.selectedId)
        }
    }

    // B4: a red packet is claimed once, then opens as received; one that asks for a follow is
    // claimed after following its sender.
    @Test
    fun redPacketClaimedOnceAndFollowThenClaim() {
        val user = signIn("13800000014")
        val sender = User("13900000001").also { server.backend.users[it.phone] = it }
        serveCategories()
        server.backend.home.redPackets["RP1"] = RedPacket("RP1", sender, "新年快乐", amount = 100, count = 2)
        server.backend.home.redPackets["RP2"] = RedPacket("RP2", sender, "关注有礼", amount = 30, count = 1, followRequired = true)
        server.backend.home.contents += listOf(redPacket("B1", "RP1", 39.910, 116.400), redPacket("B2", "RP2", 39.906, 116.395))
        lateinit var home: HomeActivity
        launchHome().onActivity { home = it }
        awaitMain { home.mViewModel.mapPoiCategory.value.size == 2 }
        compose.onNodeWithText("全部").performClick()
        awaitMain { home.markerIds().containsAll(listOf("B1", "B2")) }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        home.tapMarker("B1")
        awaitMain { home.redPacketDialog?.isShowing == true }
        compose.onNodeWithText("新年快乐").assertExists()
        home.redPacketDialog!!.openCallback("RP1")
        awaitMain { runCatching { compose.onNodeWithText("50").assertExists() }.isSuccess }
        assertEquals(mapOf(user.userKey to 50), server.backend.home.redPackets["RP1"]!!.claims.toMap())
        home.redPacketDialog!!.dismiss()
        awaitMain { home.redPacketDialog == null }

        // Tapped again, it is shown as received (the web page of the packet).
        home.tapMarker("B1")
        var shown: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { shown = it } != null }
        val extras = shown!!.extras!!
        assertTrue(extras.keySet().any { extras.get(it).toString().let { v -> "redpacket/show" in v && "RP1" in v } })

        home.tapMarker("B2")
        awaitMain { home.redPacketDialog?.isShowing == true }
        home.redPacketDialog!!.openCallback("RP2")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("关注并领取").performClick()
        awaitMain { server.backend.home.redPackets["RP2"]!!.claims.containsKey(user.userKey) }
        assertTrue(server.backend.social.isFollowing(user.userKey, sender.userKey))
        awaitMain { runCatching { compose.onNodeWithText("30").assertExists() }.isSuccess }
    }

    // B6: once the user is known, home offers the free NFT and the NFT orders waiting to be
    // picked up; a reward event posted by a publish shows the rewards it carries.
    @Test
    fun nftPopupsAndRewardEventShowItsRewards() {
        val user = signIn("13800000016")
        server.backend.home.nftGoods["NG-KT00000000"] =
            mapOf("code" to "NG-KT00000000", "name" to "星河", "species" to 0, "type" to 0) to mapOf("id" to "S1", "name" to "星河社")
        server.backend.home.nftOrders += Triple(user.userKey, "PICK_UPING", mapOf("orderNo" to "O1", "goodsCode" to "NG-1", "goodsSpecies" to 0, "goodsType" to 0))
        lateinit var home: HomeActivity
        launchHome().onActivity { home = it }
        awaitMain { runCatching { compose.onNodeWithText("星河领地数字身份").assertExists() }.isSuccess }
        awaitMain { runCatching { compose.onNodeWithText("您有1个数字资产待领取").assertExists() }.isSuccess }
        assertEquals(user.userKey, KVUtils.getString("never_show_free_nft", ""))
        AppBus.postOneShot(RewardEvent(listOf(PublishRewardBean.Reward(1, 5, "LZ"), PublishRewardBean.Reward(2, 20, "积分")), "GENERAL", "CODE1"))
        awaitMain { runCatching { compose.onNodeWithText("+5 LZ").assertExists() }.isSuccess }
        compose.onNodeWithText("+20 积分").assertExists()
    }
}
