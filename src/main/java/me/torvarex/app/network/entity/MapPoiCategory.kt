/*
 * Describes one map category tag; every field defaults to null except poiCategoryList, which
 * defaults to an empty list.
 */
package me.torvarex.app.network.entity

data class MapPoiCategory(
    val tagName: String? = null,
    val tagKey: String? = null,
    val icon: String? = null,
    val poiType: String? = null,
    val poiCategoryList: List<String>? = emptyList()
)
