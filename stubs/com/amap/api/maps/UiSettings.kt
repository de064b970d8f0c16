// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): the map's control and gesture
// switches. The map view reads the gesture switches when it handles touches.
package com.amap.api.maps

class UiSettings {
    var isZoomControlsEnabled: Boolean = true
    var isMyLocationButtonEnabled: Boolean = false
    var isScaleControlsEnabled: Boolean = false
    var isZoomGesturesEnabled: Boolean = true
    var isScrollGesturesEnabled: Boolean = true
    var isRotateGesturesEnabled: Boolean = true
    var isTiltGesturesEnabled: Boolean = true
}
