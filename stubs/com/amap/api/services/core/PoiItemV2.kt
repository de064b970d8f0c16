// Stand-in for the AMap search SDK (the search service can't be had): one place, as kept in the
// local place table and handed back by the searches.
package com.amap.api.services.core

class PoiItemV2(
    val poiId: String,
    val latLonPoint: LatLonPoint,
    val title: String,
    val snippet: String,
    /** Category path such as "餐饮服务;中餐厅", matched against a query's category. */
    val typeDes: String = "",
    val provinceName: String = "",
    val cityName: String = "",
    val adName: String = ""
) {
    override fun toString(): String = title
}
