/*
 * Wraps one AMap location client in a process-wide singleton and republishes each successful fix
 * through locationFlow. initClient must run first, because startLocation and stopLocation do
 * nothing while the client is null. destroyClient stops and releases the client and then clears
 * it, after which initClient can build a new one. Failed fixes are only logged, so collectors of
 * locationFlow never receive them.
 */
package me.torvarex.app.location

import android.annotation.SuppressLint

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.MutableSharedFlow

@SuppressLint("StaticFieldLeak")
object LocationManager : AMapLocationListener {

    private var locationClient: AMapLocationClient? = null

    /**
     * replay = 1 hands the latest fix to a new collector at once, and extraBufferCapacity = 1 adds
     * one more slot so tryEmit has room while a collector is slow.
     */
    val locationFlow = MutableSharedFlow<AMapLocation>(
        replay = 1,
        extraBufferCapacity = 1
    )

    fun initClient() {
        locationClient = AMapLocationClient(Utils.getApp())
        val locationOption = AMapLocationClientOption().apply {
            isNeedAddress = true
            // Converts one minute to 60000 milliseconds, which is used as the time between fixes.
            interval = 1.toDuration(DurationUnit.MINUTES).inWholeMilliseconds
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        }
        locationClient?.setLocationOption(locationOption)
        locationClient?.setLocationListener(this)
    }

    fun startLocation() {
        locationClient?.startLocation()
    }

    fun stopLocation() {
        locationClient?.stopLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            // Only errorCode 0 counts as a successful fix; any other code goes to the log instead
            // of the flow.
            if (location.errorCode == 0) {
                locationFlow.tryEmit(location)
            } else {
                LogUtils.dTag("LocationManager", "onLocationChanged: 定位失败 ${location.errorCode}")
            }
        }
    }

    fun destroyClient() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        // Clearing the field turns the start and stop calls into no-ops until initClient runs
        // again.
        locationClient = null
    }
}
