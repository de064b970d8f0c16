/*
 * An immutable snapshot of the address-picker screen, replaced as a whole through copy inside the
 * view model's StateFlow.
 */
package me.torvarex.app.ui.address

import com.amap.api.maps.model.LatLng

data class PoiState(
    val currentLocation : LatLng? = null,
    val selectedPoi : PoiActivity.SelectedPoiInfo? = null,
    val isSearchMode : Boolean = false,
    val searchContent : String = "",
    val searchState : PoiSearchState = PoiSearchState.Searching,
)
