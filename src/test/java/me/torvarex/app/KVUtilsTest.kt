package me.torvarex.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** Rule 5: values put in KVUtils are read back after the app starts again over the same data. */
@RunWith(RobolectricTestRunner::class)
class KVUtilsTest {

    @Test
    fun valuesSurviveARestart() {
        val app: App = ApplicationProvider.getApplicationContext()
        KVUtils.saveToken("tok")
        KVUtils.saveUserInfo(UserInfo(nickname = "Ann"))
        KVUtils.putBoolean("need_show_disclaimer", false)
        KVUtils.putInt("tab", 3)
        KVUtils.putDouble("lat", 31.25)

        // A new process has no store open: forget the open stores, then start a second App
        ReflectionHelpers.getStaticField<HashMap<*, *>>(MMKV::class.java, "instances").clear()
        val restarted = App()
        ReflectionHelpers.callInstanceMethod<Unit>(
            restarted, "attachBaseContext", ReflectionHelpers.ClassParameter.from(Context::class.java, app.baseContext)
        )
        restarted.onCreate()

        assertEquals("tok", KVUtils.getToken())
        assertEquals("Ann", KVUtils.getUserInfo()?.nickname)
        assertEquals(false, KVUtils.getBoolean("need_show_disclaimer", true))
        assertEquals(3, KVUtils.getInt("tab", 0))
        assertEquals(31.25, KVUtils.getDouble("lat", 0.0), 0.0)
    }
}
