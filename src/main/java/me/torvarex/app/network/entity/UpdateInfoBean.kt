package me.torvarex.app.network.entity

import com.blankj.utilcode.util.AppUtils

/**
 * @description: 获取app更新信息
 */

data class UpdateInfoBean(
    val downloadUrl: String? = null,  //	APK下载地址
    val latestVersion: String?  = null,  //	最新版本号
    val minVersion: String?  = null,  //	最小支持版本
    val releaseNotes: List<String>? = null,  //	更新日志（多语言）
    val displayDialog: Boolean? = null,  //	是否展示更新弹框提示
) {
    /**
     * 判断是否为强制更新
     * @return true=强制更新, false=可选更新
     */
    fun isForceUpdate(): Boolean {
        // A missing minVersion or latestVersion means the update is never forced.
        val minV = minVersion ?: return false
        val latestV = latestVersion ?: return false
        // 当前版本 < 最小支持版本 → 强制更新
        val isBelowMin = compareVersion(minV) < 0
        // 当前版本在最小支持~最新版本之间 且 displayDialog 为 true → 强制更新
        val isBelowLatest = compareVersion(latestV) < 0
        val isAyn = compareVersion(minV) > 0
        // A current version equal to minVersion is never forced.
        return isBelowMin || (isAyn && isBelowLatest && displayDialog == true)
    }

    /**
     * 比较版本号（当前应用版本与 other）
     * @return <0=this < other, 0=相等, >0=this > other
     */
    fun compareVersion(other: String): Int {
        // Compares the installed version name; parts that are not integers are dropped.
        val thisParts = AppUtils.getAppVersionName().split(".").mapNotNull { it.toIntOrNull() }
        val otherParts = other.split(".").mapNotNull { it.toIntOrNull() }
        val maxLen = maxOf(thisParts.size, otherParts.size)
        for (i in 0 until maxLen) {
            // Missing parts count as 0, so "2.2" equals "2.2.0", and "2.10" is above "2.9".
            val a = thisParts.getOrElse(i) { 0 }
            val b = otherParts.getOrElse(i) { 0 }
            if (a != b) return a.compareTo(b)
        }
        return 0
    }
}
