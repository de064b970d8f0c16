// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a geographic point in degrees.
package com.amap.api.maps.model

/**
 * A point on the map. The latitude is clamped to -90..90 and the longitude wrapped into
 * -180..180, so any pair of numbers names a valid place.
 */
class LatLng(latitude: Double, longitude: Double) {
    @JvmField
    val latitude: Double = latitude.coerceIn(-90.0, 90.0)

    @JvmField
    val longitude: Double = if (longitude in -180.0..180.0) longitude else ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "lat/lng: ($latitude,$longitude)"
}
