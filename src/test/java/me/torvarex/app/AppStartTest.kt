package me.torvarex.app

import android.location.Location
import android.location.LocationManager as AndroidLocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.torvarex.app.location.LocationManager
import me.torvarex.app.ui.splash.SplashActivity
import me.torvarex.app.utils.CacheUtils
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val providers = LibraryProviders()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    @Test
    fun firstLaunchShowsPrivacyDialog_agreeStoresConsentAndRunsStartup() {
        ActivityScenario.launch(SplashActivity::class.java).use {
            assertTrue(KVUtils.getBoolean("need_show_disclaimer", true))
            assertFalse(File(app.cacheDir, CacheUtils.MEDIA_CACHE_DIR).exists())

            // A device has been up for longer than the buttons' 500 ms click debounce.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
            compose.onNodeWithText("同意").performClick()

            assertFalse(KVUtils.getBoolean("need_show_disclaimer", true))
            // baseStartup ran at once
            assertTrue(File(app.cacheDir, CacheUtils.MEDIA_CACHE_DIR).isDirectory)
            // idleStartup runs on the first idle after 2 s: the location client then reports fixes
            val fix = Location(AndroidLocationManager.GPS_PROVIDER).apply { latitude = 31.2; longitude = 121.5; time = 1 }
            shadowOf(app.getSystemService(AndroidLocationManager::class.java))
                .setLastKnownLocation(AndroidLocationManager.GPS_PROVIDER, fix)
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
            LocationManager.startLocation()
            val reported = runBlocking { withTimeout(1000) { LocationManager.locationFlow.first() } }
            assertEquals(31.2, reported.latitude, 1e-9)
        }
    }

    @Test
    fun declineClosesTheTaskAndKeepsAsking() {
        val scenario = ActivityScenario.launch(SplashActivity::class.java)
        lateinit var activity: SplashActivity
        scenario.onActivity { activity = it }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        compose.onNodeWithText("不同意").performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        assertTrue(KVUtils.getBoolean("need_show_disclaimer", true))
    }
}
