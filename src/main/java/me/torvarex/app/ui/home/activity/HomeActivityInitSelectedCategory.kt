/*
 * Defaults the selected POI category to the one tagged "all", keeping any existing selection; it
 * stays null if no such tag exists.
 */
package me.torvarex.app.ui.home.activity

import androidx.compose.runtime.State
import me.torvarex.app.network.entity.MapPoiCategory

internal fun HomeActivity.initSelectedCategory(categoryList: State<List<MapPoiCategory>>) {
    if (selectedTpe == null) {
        selectedTpe = categoryList.value.find { it.tagKey == "all" }
    }
}
