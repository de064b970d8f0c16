/*
 * Pairs a map's main marker with an optional, replaceable icon marker.
 */
package me.torvarex.app.utils

import com.amap.api.maps.model.Marker

data class MarkerGroup(
    val mainMarker: Marker,
    var iconMarker: Marker? = null
)
