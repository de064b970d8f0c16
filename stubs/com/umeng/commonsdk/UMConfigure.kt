// Stand-in for the Umeng analytics SDK's configuration entry (an analytics service, not rebuilt):
// it keeps what it is given so the start-up order can be seen, and sends nothing.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    var appKey: String? = null
        private set
    var isInit = false
        private set

    @JvmStatic
    fun preInit(context: Context, appKey: String?, channel: String?) {
        this.appKey = appKey
    }

    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        isInit = true
    }
}
