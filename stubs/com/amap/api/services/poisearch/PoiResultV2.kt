// Stand-in for the AMap search SDK (the search service can't be had): one page of a POI search.
package com.amap.api.services.poisearch

import com.amap.api.services.core.PoiItemV2

class PoiResultV2(
    val query: PoiSearchV2.Query,
    val bound: PoiSearchV2.SearchBound?,
    val pois: ArrayList<PoiItemV2>,
    val pageCount: Int
)
