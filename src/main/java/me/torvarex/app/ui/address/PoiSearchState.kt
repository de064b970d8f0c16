/*
 * Models the four phases a POI search result list can be in; only Success carries the returned
 * items.
 */
package me.torvarex.app.ui.address

import com.amap.api.services.core.PoiItemV2

sealed class PoiSearchState{
    object Empty : PoiSearchState()
    object Searching : PoiSearchState()
    data class Success(val data : List<PoiItemV2>) : PoiSearchState()
    object Failed : PoiSearchState()
}
