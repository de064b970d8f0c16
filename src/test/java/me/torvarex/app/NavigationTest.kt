package me.torvarex.app

import android.app.Activity
import me.torvarex.app.navigation.LoginNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.login.VerifyCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Rule 3: a route path opens the Activity the route map names, with the route's parameters. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule
    val router = LibraryProviders()

    @Test
    fun verifyRouteOpensVerifyCodeActivityWithThePhoneNumber() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()

        (NavTask(LoginNav::class.java).context(from).create() as LoginNav).verify("13800138000")
        ShadowLooper.idleMainLooper()

        val intent = shadowOf(from).nextStartedActivity
        assertEquals(VerifyCodeActivity::class.java.name, intent.component?.className)
        assertEquals("13800138000", intent.getStringExtra("phoneNumber"))
        // The opened screen takes the number and stays (it closes itself without one)
        val opened = Robolectric.buildActivity(VerifyCodeActivity::class.java, intent).setup().get()
        assertFalse(opened.isFinishing)
    }
}
