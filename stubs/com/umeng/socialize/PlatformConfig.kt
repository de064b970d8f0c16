// Stand-in for the Umeng share SDK (not served): the platform keys shares are made with.
package com.umeng.socialize

object PlatformConfig {
    /** The WeChat app id; while it is unset, shares are recorded instead of sent to WeChat. */
    var weixinAppId: String? = null
        private set
    var weixinAppSecret: String? = null
        private set

    @JvmStatic
    fun setWeixin(appId: String, appSecret: String) {
        weixinAppId = appId
        weixinAppSecret = appSecret
    }
}
