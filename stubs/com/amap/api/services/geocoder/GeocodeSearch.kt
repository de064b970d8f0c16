// Stand-in for the AMap search SDK (the search service can't be had): reverse geocoding over the
// local place table (LocalPlaces). The nearest place within the query radius gives the province,
// city and district; with none in range the address is null. Results are posted to the listener
// on the main thread.
package com.amap.api.services.geocoder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LocalPlaces

class GeocodeSearch(context: Context) {

    companion object {
        const val AMAP = "autonavi"
    }

    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int)
        fun onGeocodeSearched(result: GeocodeResult?, rCode: Int)
    }

    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener?) {
        this.listener = listener
    }

    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val place = LocalPlaces.nearest(query.point, query.radius)
        val address = place?.let {
            RegeocodeAddress(
                province = it.provinceName,
                city = it.cityName,
                district = it.adName,
                formatAddress = it.provinceName + it.cityName + it.adName + it.snippet
            )
        }
        val result = RegeocodeResult(query, address)
        Handler(Looper.getMainLooper()).post {
            listener?.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS)
        }
    }
}
