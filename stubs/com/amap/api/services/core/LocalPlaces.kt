// Stand-in for the AMap search SDK (the search service can't be had): the in-process table of
// places every search answers from. Tests (or the app) fill it with add(); searches filter it by
// keyword, category and distance.
package com.amap.api.services.core

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object LocalPlaces {
    private val places = mutableListOf<PoiItemV2>()

    @Synchronized
    fun add(vararg items: PoiItemV2) {
        places.addAll(items)
    }

    @Synchronized
    fun clear() {
        places.clear()
    }

    @Synchronized
    fun all(): List<PoiItemV2> = places.toList()

    /** Great-circle distance in metres between two points. */
    fun distanceMeters(a: LatLonPoint, b: LatLonPoint): Double {
        val r = 6371000.0
        val lat1 = Math.toRadians(a.latitude)
        val lat2 = Math.toRadians(b.latitude)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
        return 2 * r * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }

    /** The place closest to point within radius metres, or null. */
    fun nearest(point: LatLonPoint, radius: Float): PoiItemV2? =
        all().map { it to distanceMeters(point, it.latLonPoint) }
            .filter { it.second <= radius }
            .minByOrNull { it.second }?.first
}
