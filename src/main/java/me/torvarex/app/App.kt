/*
 * Application entry point that stores itself as a global instance and sets up key-value storage,
 * analytics pre-init, routing and layout scaling on every launch. Full startup runs only after the
 * stored disclaimer flag is cleared. It then runs baseStartup at once and idleStartup after two
 * seconds, on the first idle moment of the main thread. It also hands the injected image loader to
 * Coil as its singleton.
 */
package me.torvarex.app

import android.content.Context
import android.os.Looper
import coil3.ImageLoader
import coil3.SingletonImageLoader
import com.therouter.TheRouter
import com.umeng.commonsdk.UMConfigure
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeConfig
import me.torvarex.app.navigation.INavigatorProvider
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.proxy.BaseNavProxy
import me.torvarex.app.navigation.proxy.TheRouterNavProxy
import me.torvarex.app.startup.baseStartup
import me.torvarex.app.startup.idleStartup
import me.torvarex.app.utils.KVUtils

@HiltAndroidApp
class App : Hilt_App(), SingletonImageLoader.Factory {

    companion object {
        /**
         * Assigned first in onCreate, so reading it before then throws.
         */
        lateinit var instance: App
    }

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Set when full startup begins, so any later call to init does nothing.
     */
    private var isInit = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        preInit()
        init()
    }

    fun init() {
        // The flag defaults to true, so startup is skipped until it is stored as false.
        if (!KVUtils.getBoolean("need_show_disclaimer", true) && !isInit) {
            isInit = true
            baseStartup(this)
            MainScope().launch {
                // 延迟2秒进行初始化
                delay(2.seconds)
                Looper.getMainLooper().queue.addIdleHandler {
                    idleStartup(this@App)
                    // Returning false removes the handler after one run, so idleStartup runs once.
                    return@addIdleHandler false
                }
            }
        }
    }

    private fun preInit() {
        // Must run before init reads the disclaimer flag.
        KVUtils.init(this)
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "official")
        initRouter()
        AutoSizeConfig.getInstance().isExcludeFontScale = true
    }

    private fun initRouter() {
        TheRouter.init(this)
        TheRouter.isDebug = false
        Navigators.setProvider(object : INavigatorProvider {
            override fun host(): String = ""

            override fun scheme(): String = "LD"

            override fun navProxy(): BaseNavProxy = TheRouterNavProxy()
        })
    }

    override fun attachBaseContext(base: Context) {
        TheRouter.isDebug = false
        super.attachBaseContext(base)
    }

    override fun newImageLoader(context: Context): ImageLoader {
        // Returns the instance Hilt injected during super.onCreate.
        return imageLoader
    }
}
