// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): converts between map points and
// screen pixels for one camera and view size, with a Web Mercator projection of 256 * 2^zoom
// pixels around the world and the camera target at the centre of the view.
package com.amap.api.maps

import android.graphics.Point
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

class Projection(private val camera: CameraPosition, private val viewWidth: Int, private val viewHeight: Int) {
    private val worldSize = worldSize(camera.zoom)
    private val centerX = mercatorX(camera.target.longitude) * worldSize
    private val centerY = mercatorY(camera.target.latitude) * worldSize

    /** The map point shown at the screen pixel [point] of the map view. */
    fun fromScreenLocation(point: Point): LatLng = fromScreenLocation(point.x.toDouble(), point.y.toDouble())

    fun fromScreenLocation(x: Double, y: Double): LatLng {
        val worldX = centerX + (x - viewWidth / 2.0)
        val worldY = centerY + (y - viewHeight / 2.0)
        return LatLng(latitudeOf(worldY / worldSize), worldX / worldSize * 360.0 - 180.0)
    }

    /** The screen pixel of the map view where [latLng] is shown. */
    fun toScreenLocation(latLng: LatLng): Point {
        val x = mercatorX(latLng.longitude) * worldSize - centerX + viewWidth / 2.0
        val y = mercatorY(latLng.latitude) * worldSize - centerY + viewHeight / 2.0
        return Point(x.roundToInt(), y.roundToInt())
    }

    companion object {
        private const val TILE_SIZE = 256.0
        private const val MAX_LATITUDE = 85.05112878

        /** Width of the whole world in pixels at [zoom]. */
        fun worldSize(zoom: Float): Double = TILE_SIZE * 2.0.pow(zoom.toDouble())

        /** Longitude as a fraction 0..1 of the world's width. */
        fun mercatorX(longitude: Double): Double = (longitude + 180.0) / 360.0

        /** Latitude as a fraction 0..1 of the world's height, north at 0. */
        fun mercatorY(latitude: Double): Double {
            val sinLat = sin(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE) * PI / 180.0)
            return 0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)
        }

        fun latitudeOf(mercatorY: Double): Double {
            val n = PI * (1 - 2 * mercatorY)
            return (2 * atan(exp(n)) - PI / 2) * 180.0 / PI
        }
    }
}
