// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): settings a MapView is built
// with; each one that is set is copied into the map's UiSettings.
package com.amap.api.maps

class AMapOptions {
    private var zoomControls: Boolean? = null
    private var zoomGestures: Boolean? = null
    private var rotateGestures: Boolean? = null
    private var scaleControls: Boolean? = null
    private var tiltGestures: Boolean? = null
    private var scrollGestures: Boolean? = null

    fun zoomControlsEnabled(enabled: Boolean): AMapOptions = apply { zoomControls = enabled }

    fun zoomGesturesEnabled(enabled: Boolean): AMapOptions = apply { zoomGestures = enabled }

    fun rotateGesturesEnabled(enabled: Boolean): AMapOptions = apply { rotateGestures = enabled }

    fun scaleControlsEnabled(enabled: Boolean): AMapOptions = apply { scaleControls = enabled }

    fun tiltGesturesEnabled(enabled: Boolean): AMapOptions = apply { tiltGestures = enabled }

    fun scrollGesturesEnabled(enabled: Boolean): AMapOptions = apply { scrollGestures = enabled }

    internal fun applyTo(settings: UiSettings) {
        zoomControls?.let { settings.isZoomControlsEnabled = it }
        zoomGestures?.let { settings.isZoomGesturesEnabled = it }
        rotateGestures?.let { settings.isRotateGesturesEnabled = it }
        scaleControls?.let { settings.isScaleControlsEnabled = it }
        tiltGestures?.let { settings.isTiltGesturesEnabled = it }
        scrollGestures?.let { settings.isScrollGesturesEnabled = it }
    }
}
