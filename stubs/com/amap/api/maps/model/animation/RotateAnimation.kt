// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): rotates a marker's icon.
package com.amap.api.maps.model.animation

import com.amap.api.maps.model.Marker

/** Rotates the icon around its anchor from fromDegrees to toDegrees. */
class RotateAnimation(
    private val fromDegrees: Float,
    private val toDegrees: Float,
) : Animation() {
    override fun applyTo(marker: Marker, fraction: Float) {
        marker.drawRotation = fromDegrees + (toDegrees - fromDegrees) * fraction
    }
}
