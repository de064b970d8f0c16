// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): marker animations. An
// animation changes how a marker's icon is drawn (scale, rotation) over its duration.
package com.amap.api.maps.model.animation

import com.amap.api.maps.model.Marker

abstract class Animation {
    internal var durationMillis: Long = 250L
    internal var fillMode: Int = FILL_MODE_FORWARDS

    fun setDuration(duration: Long) {
        durationMillis = duration.coerceAtLeast(0L)
    }

    /**
     * FILL_MODE_FORWARDS keeps the last frame on the marker when the animation ends;
     * FILL_MODE_BACKWARDS puts the marker back as it was drawn before the animation.
     */
    fun setFillMode(fillMode: Int) {
        this.fillMode = fillMode
    }

    /** Draws [marker] at [fraction] (0 = start, 1 = end) of this animation. */
    internal abstract fun applyTo(marker: Marker, fraction: Float)

    interface AnimationListener {
        fun onAnimationStart()

        fun onAnimationEnd()
    }

    companion object {
        const val FILL_MODE_FORWARDS = 0
        const val FILL_MODE_BACKWARDS = 1
    }
}
