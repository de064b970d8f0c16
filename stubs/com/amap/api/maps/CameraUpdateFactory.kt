// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): builds camera changes.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

object CameraUpdateFactory {
    /** Centres the camera on [latLng] at [zoom], keeping tilt and bearing. */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate =
        CameraUpdate { current, _ -> CameraPosition(latLng, zoom, current.tilt, current.bearing) }

    /** Keeps the target and changes only the zoom level. */
    @JvmStatic
    fun zoomTo(zoom: Float): CameraUpdate =
        CameraUpdate { current, _ -> CameraPosition(current.target, zoom, current.tilt, current.bearing) }

    /**
     * Moves the camera by [xPixel] to the right and [yPixel] down on screen, so the map point that
     * was at that offset from the centre comes to the centre.
     */
    @JvmStatic
    fun scrollBy(xPixel: Float, yPixel: Float): CameraUpdate =
        CameraUpdate { current, projection ->
            val centre = projection.toScreenLocation(current.target)
            val target = projection.fromScreenLocation(centre.x + xPixel.toDouble(), centre.y + yPixel.toDouble())
            CameraPosition(target, current.zoom, current.tilt, current.bearing)
        }
}
