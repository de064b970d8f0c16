// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): distance between map points.
package com.amap.api.maps

import com.amap.api.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

object AMapUtils {
    private const val EARTH_RADIUS_METRES = 6371008.8

    /** Great-circle (straight-line over the earth's surface) distance in metres. */
    @JvmStatic
    fun calculateLineDistance(from: LatLng, to: LatLng): Float {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return (2 * EARTH_RADIUS_METRES * asin(min(1.0, sqrt(h)))).toFloat()
    }
}
