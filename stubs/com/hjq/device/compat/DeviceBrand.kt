// Stand-in for the DeviceCompat library (not served): tells the phone's brand and OS family from
// android.os.Build, as the app asks.
package com.hjq.device.compat

import android.os.Build

object DeviceBrand {
    private fun brandIs(vararg names: String) =
        names.any { Build.BRAND.equals(it, ignoreCase = true) || Build.MANUFACTURER.equals(it, ignoreCase = true) }

    @JvmStatic fun isHuaWei() = brandIs("huawei")
    @JvmStatic fun isOppo() = brandIs("oppo")
    @JvmStatic fun isOnePlus() = brandIs("oneplus")
    @JvmStatic fun isRealMe() = brandIs("realme")
    @JvmStatic fun isVivo() = brandIs("vivo")
}

object DeviceOs {
    private fun property(name: String): String = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String
    }.getOrDefault("")

    @JvmStatic fun isHarmonyOs() = property("ro.build.ohos.apiversion").isNotEmpty() || property("hw_sc.build.platform.version").isNotEmpty()
    @JvmStatic fun isHarmonyOsNextAndroidCompatible() = property("ro.build.ohos.devicetype").isNotEmpty()
    @JvmStatic fun isEmui() = property("ro.build.version.emui").isNotEmpty()
}
