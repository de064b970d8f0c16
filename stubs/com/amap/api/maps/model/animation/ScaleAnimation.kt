// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): scales a marker's icon.
package com.amap.api.maps.model.animation

import com.amap.api.maps.model.Marker

/** Scales the icon from (fromX, fromY) to (toX, toY) around its anchor. */
class ScaleAnimation(
    private val fromX: Float,
    private val toX: Float,
    private val fromY: Float,
    private val toY: Float,
) : Animation() {
    override fun applyTo(marker: Marker, fraction: Float) {
        marker.drawScaleX = fromX + (toX - fromX) * fraction
        marker.drawScaleY = fromY + (toY - fromY) * fraction
    }
}
