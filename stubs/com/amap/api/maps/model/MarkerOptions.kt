// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): the settings a marker is
// created from.
package com.amap.api.maps.model

/**
 * Builder for a marker. Every setter returns this options object, so calls can be chained; the
 * map copies the values when the marker is added.
 */
class MarkerOptions {
    var position: LatLng = LatLng(0.0, 0.0)
        private set
    var icons: ArrayList<BitmapDescriptor> = ArrayList()
        private set
    var anchorU: Float = 0.5f
        private set
    var anchorV: Float = 1.0f
        private set
    var isVisible: Boolean = true
        private set
    var isDraggable: Boolean = false
        private set
    var isInfoWindowEnable: Boolean = true
        private set
    var zIndex: Float = 0f
        private set
    var snippet: String? = null
        private set
    var title: String? = null
        private set

    /** Whether the marker lies flat on the map rather than facing the screen. */
    var isFlat: Boolean = false
        @JvmName("setFlatValue") set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    /** A null icon leaves the current one in place. */
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply {
        if (icon != null) icons = arrayListOf(icon)
    }

    /** Where the icon is pinned to the position, as fractions of its width (u) and height (v). */
    fun anchor(u: Float, v: Float): MarkerOptions = apply {
        anchorU = u
        anchorV = v
    }

    fun visible(visible: Boolean): MarkerOptions = apply { isVisible = visible }

    fun draggable(draggable: Boolean): MarkerOptions = apply { isDraggable = draggable }

    fun infoWindowEnable(enable: Boolean): MarkerOptions = apply { isInfoWindowEnable = enable }

    fun setFlat(flat: Boolean): MarkerOptions = apply { isFlat = flat }

    /** Markers with a higher zIndex are drawn above, and hit first by taps. */
    fun zIndex(zIndex: Float): MarkerOptions = apply { this.zIndex = zIndex }

    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}
