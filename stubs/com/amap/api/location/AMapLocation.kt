// Stand-in for the AMap location SDK (a device service, not rebuilt): see AMapLocationClient.
package com.amap.api.location

import android.location.Location

class AMapLocation(latitude: Double, longitude: Double, val errorCode: Int = 0) : Location("amap") {
    var poiName: String? = null

    init {
        this.latitude = latitude
        this.longitude = longitude
    }
}

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
