// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): how the map shows and refreshes
// the user's own location.
package com.amap.api.maps.model

class MyLocationStyle {
    /** Milliseconds between location refreshes. */
    var interval: Long = 2000L
        private set
    var myLocationType: Int = LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER
        private set
    var myLocationIcon: BitmapDescriptor? = null
        private set
    var anchorU: Float = 0.5f
        private set
    var anchorV: Float = 0.5f
        private set
    var radiusFillColor: Int = 0
        private set
    var strokeColor: Int = 0
        private set

    fun interval(interval: Long): MyLocationStyle = apply { this.interval = interval }

    fun myLocationType(type: Int): MyLocationStyle = apply { myLocationType = type }

    fun myLocationIcon(icon: BitmapDescriptor): MyLocationStyle = apply { myLocationIcon = icon }

    fun anchor(u: Float, v: Float): MyLocationStyle = apply {
        anchorU = u
        anchorV = v
    }

    fun radiusFillColor(color: Int): MyLocationStyle = apply { radiusFillColor = color }

    fun strokeColor(color: Int): MyLocationStyle = apply { strokeColor = color }

    companion object {
        /** Shows the location, turned with the device, without moving the camera to it. */
        const val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
    }
}
