package me.torvarex.app

import androidx.activity.ComponentActivity
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.observeEvent
import me.torvarex.app.bus.observeOneShot
import me.torvarex.app.bus.observeSticky
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Rule 4: which observers each AppBus event mode reaches. */
@RunWith(RobolectricTestRunner::class)
class AppBusTest {

    private data class Ping(val n: Int)

    private fun startedOwner() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun oneShotReachesOneObserver_stickyReachesLateObserver_normalDoesNot() {
        val early1 = mutableListOf<Ping>()
        val early2 = mutableListOf<Ping>()
        startedOwner().observeOneShot<Ping>(tag = "one") { early1 += it }
        startedOwner().observeOneShot<Ping>(tag = "one") { early2 += it }
        startedOwner().observeEvent<Ping>(tag = "normal") { early1 += it }
        ShadowLooper.idleMainLooper()

        AppBus.postOneShot(Ping(1), tag = "one")
        AppBus.post(Ping(2), tag = "normal")
        AppBus.postSticky(Ping(3), tag = "sticky")
        ShadowLooper.idleMainLooper()
        assertEquals(1, early1.count { it.n == 1 } + early2.count { it.n == 1 })
        assertEquals(listOf(Ping(2)), early1.filter { it.n == 2 })

        val late = mutableListOf<Ping>()
        startedOwner().observeEvent<Ping>(tag = "normal") { late += it }
        startedOwner().observeSticky<Ping>(tag = "sticky") { late += it }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(Ping(3)), late)
    }
}
