/*
 * Bundles event callbacks for input, focus, item clicks and map moves, each defaulting to a no-op
 * so callers supply only the ones they handle.
 */
package me.torvarex.app.ui.address

import com.amap.api.maps.model.LatLng

/**
 * onConfirm accepts a nullable selection, while onPoiItemClick always receives one.
 */
data class PoiActions(
    val onClose: () -> Unit = {},
    val onClear: () -> Unit = {},
    val onConfirm: (PoiActivity.SelectedPoiInfo?) -> Unit = {},
    val onInputChanged: (String) -> Unit = {},
    val onFocusChanged: (Boolean) -> Unit = {},
    val onPoiItemClick: (PoiActivity.SelectedPoiInfo) -> Unit = {},
    val onMapChanged: (LatLng) -> Unit = {}
)
