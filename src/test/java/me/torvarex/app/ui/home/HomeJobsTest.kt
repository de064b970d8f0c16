package me.torvarex.app.ui.home

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.User
import stubserver.home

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

    /** Opens home the way the app's route does, and runs it until resumed. */
    private fun launchHome(): ActivityScenario<HomeActivity> {
        Navigators.with<MainNav>(app).create().home()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component?.className)
        return ActivityScenario.launch<HomeActivity>(intent).also {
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
        compose.onNodeWithText(HomeTab.TASK.text).performClick()
        assertEquals(HomeTab.TASK, home.mViewModel.currentTabFlow.value)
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
        )
        lateinit var home: HomeActivity
        launchHome().onActivity { home = it }
        awaitMain { home.mViewModel.mapPoiCategory.value.size == 2 }

        compose.onNodeWithText("全部").performClick()
        awaitMain { home.markerIds().isNotEmpty() }
        assertEquals(setOf("A1", "A2"), home.markerIds())
        val query = server.backend.home.rangeQueries.last()
        assertEquals(home.aMap.cameraPosition.zoom.toDouble(), (query["zoomLevel"] as Number).toDouble(), 1e-3)

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("美食").performClick()
        awaitMain { home.markerIds() == setOf("A1") }
        assertEquals(listOf("food"), server.backend.home.rangeQueries.last()["categoryList"])
    }

}
