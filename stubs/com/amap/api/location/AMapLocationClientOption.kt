// Stand-in for the AMap location SDK (a device service, not rebuilt): see AMapLocationClient.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var isNeedAddress = false
    var interval = 2000L
    var locationMode = AMapLocationMode.Hight_Accuracy
}
