// Stand-in for the AMap location client (a device service, not rebuilt). It reads the device's
// own last known fix from android.location.LocationManager and hands it to the listener; with no
// fix or no permission it reports error code 12 (no location available).
package com.amap.api.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager

class AMapLocationClient(private val context: Context) {
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    fun startLocation() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = runCatching {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }.getOrNull()
        listener?.onLocationChanged(
            if (fix == null) AMapLocation(0.0, 0.0, errorCode = 12)
            else AMapLocation(fix.latitude, fix.longitude)
        )
    }

    fun stopLocation() {}

    fun onDestroy() {
        listener = null
    }
}
