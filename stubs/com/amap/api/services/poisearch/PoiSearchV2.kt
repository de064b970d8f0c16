// Stand-in for the AMap search SDK (the search service can't be had): POI search over the local
// place table (LocalPlaces). Keyword matches title or address, category matches any "|"-separated
// entry against the place's category, a bound keeps places within its radius, and results are
// paged and optionally sorted by distance. Results are posted to the listener on the main thread.
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.LocalPlaces
import com.amap.api.services.core.PoiItemV2

class PoiSearchV2(context: Context, var query: Query) {

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResultV2, rCode: Int)
        fun onPoiItemSearched(poiItem: PoiItemV2?, rCode: Int)
    }

    class ShowFields(val value: Int)

    class Query(val queryString: String, val category: String) {
        var pageSize: Int = 20
        var pageNum: Int = 1
        var showFields: ShowFields = ShowFields(0)
        var isDistanceSort: Boolean = true
        var location: LatLonPoint? = null
            private set

        fun setLocation(point: LatLonPoint) {
            location = point
        }
    }

    class SearchBound(val center: LatLonPoint, val range: Int, val isDistanceSort: Boolean = true)

    private var listener: OnPoiSearchListener? = null
    var bound: SearchBound? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    /** Runs the search over the place table and returns the requested page. */
    private fun search(): PoiResultV2 {
        val q = query
        val keyword = q.queryString.trim()
        val categories = q.category.split('|').map { it.trim() }.filter { it.isNotEmpty() }
        val origin = q.location ?: bound?.center
        val matched = LocalPlaces.all().filter { place ->
            val byKeyword = keyword.isEmpty() ||
                place.title.contains(keyword, ignoreCase = true) ||
                place.snippet.contains(keyword, ignoreCase = true)
            val byCategory = categories.isEmpty() || categories.any { place.typeDes.contains(it) }
            val inBound = bound?.let { LocalPlaces.distanceMeters(it.center, place.latLonPoint) <= it.range } ?: true
            byKeyword && byCategory && inBound
        }
        val sorted = if (origin != null && (q.isDistanceSort || bound?.isDistanceSort == true)) {
            matched.sortedBy { LocalPlaces.distanceMeters(origin, it.latLonPoint) }
        } else matched
        val size = q.pageSize.coerceAtLeast(1)
        val page = q.pageNum.coerceAtLeast(1)
        val pageItems = sorted.drop((page - 1) * size).take(size)
        return PoiResultV2(q, bound, ArrayList(pageItems), (sorted.size + size - 1) / size)
    }

    /** Runs the search and posts the result to the listener on the main thread. */
    fun searchPOIAsyn() {
        val result = search()
        Handler(Looper.getMainLooper()).post {
            listener?.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS)
        }
    }
}
