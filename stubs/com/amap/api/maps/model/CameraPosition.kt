// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): where the map camera looks.
package com.amap.api.maps.model

/**
 * The camera of the map: the point at the centre of the view, the zoom level, the tilt and the
 * bearing (both in degrees).
 */
class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float,
) {
    override fun equals(other: Any?): Boolean =
        other is CameraPosition && other.target == target && other.zoom == zoom && other.tilt == tilt && other.bearing == bearing

    override fun hashCode(): Int = ((target.hashCode() * 31 + zoom.hashCode()) * 31 + tilt.hashCode()) * 31 + bearing.hashCode()

    override fun toString(): String = "CameraPosition(target=$target, zoom=$zoom, tilt=$tilt, bearing=$bearing)"
}
