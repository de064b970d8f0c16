package me.torvarex.app.startup

import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.xinstall.XInstall
import me.torvarex.app.App
import me.torvarex.app.location.LocationManager
import me.torvarex.app.utils.CacheUtils
import me.torvarex.app.utils.Env
import me.torvarex.im.ChatUIKitClient

/**
 * Runs once consent is recorded: the SDK set-ups that later screens rely on.
 */
fun baseStartup(app: App) {
    CacheUtils.init(app)
    UMConfigure.init(app, "YOUR_UMENG_APPKEY", "official", UMConfigure.DEVICE_TYPE_PHONE, null)
    XInstall.init(app)
    ChatUIKitClient.init(app, Env.getIMKey())
    PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
}

/**
 * Runs on the first idle after start-up: work that can wait until the first screen is drawn.
 */
fun idleStartup(app: App) {
    LocationManager.initClient()
}
