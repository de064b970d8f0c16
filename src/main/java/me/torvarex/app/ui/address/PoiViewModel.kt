/*
 * Runs AMap POI searches for an address picker and publishes the outcome in poiState, a StateFlow
 * of PoiState. There are two entry points, and each builds a distance-sorted query for the first
 * page of up to 30 items. searchAroundPoi searches a 5000 bound around a map center, and
 * searchPoiKeyWord searches by text, fed by poiSearchContentFlow after debouncing. Each search
 * first sets searchState to Searching. The view model is registered as the listener, so
 * onPoiSearched then replaces that state with Empty, Success or Failed. userClickFlag makes
 * searchAroundPoi ignore calls for 500 ms after updateUserClickFlag.
 */
package me.torvarex.app.ui.address

import androidx.lifecycle.viewModelScope
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.torvarex.app.location.LocationManager
import me.torvarex.app.ui.base.BaseViewModel

@HiltViewModel
class PoiViewModel @Inject constructor() : BaseViewModel(), PoiSearchV2.OnPoiSearchListener {

    //记录地图是否在以用户点击的中心点为中心点
    var userClickFlag = false

    private var userClickFlagJob: Job? = null

    val poiState = MutableStateFlow(PoiState())

    // 用于搜索的流
    val poiSearchContentFlow = MutableStateFlow("")

    init {
        //poi搜索流的收集
        viewModelScope.launch {
            // Typing "a" then "ab" within 250 ms yields one search, for "ab", and emitting "ab"
            // again starts nothing. Empty text is skipped, which leaves searchState and any
            // earlier results as they were.
            poiSearchContentFlow.debounce(250).distinctUntilChanged().collect {
                if (it.isNotEmpty()) {
                    searchPoiKeyWord(it)
                }
            }
        }

        //取已缓存的最近位置作为当前位置
        LocationManager.locationFlow.replayCache.firstOrNull()?.let { location ->
            poiState.update {
                it.copy(currentLocation = LatLng(location.latitude, location.longitude))
            }
        }

    }

    /**
     * 标记用户点击，500毫秒后自动复位
     */
    fun updateUserClickFlag() {
        // Cancelling the pending reset extends the window: taps at 0 ms and 300 ms keep the flag
        // true until about 800 ms.
        userClickFlagJob?.cancel()
        userClickFlag = true
        userClickFlagJob = viewModelScope.launch {
            delay(500)
            userClickFlag = false
        }
    }

    /**
     * 搜索以地图中心点为中心的poi
     */
    fun searchAroundPoi(
        latLng: LatLng?,
    ) {
        if (latLng != null) {
            if (userClickFlag) {
                return
            }

                val query: PoiSearchV2.Query = PoiSearchV2.Query(
                    "",
                    "汽车服务相关|汽车销售|汽车维修|摩托车服务|餐饮相关场所|购物相关场所|生活服务场所|体育休闲服务场所|医疗保健服务场所|住宿服务相关|风景名胜相关|产业园区|商务写字楼|工业大厦建筑物|商住两用楼宇|住宅区|别墅|住宅小区|宿舍|社区中心|科教文化服务|交通服务相关|金融保险服务|公司企业|普通地名|自然地名|交通地名|地名门牌|道路门牌|楼栋号|室内设施"
                )
                query.pageSize = 30 // 设置每页最多返回多少条poi item
                query.pageNum = 1 // 设置查第一页
                query.showFields = PoiSearchV2.ShowFields(0)
                query.isDistanceSort = true
                // Distance sorting uses the known current location when there is one. The bound
                // below is centered on latLng, so results lie near the map center but are ordered
                // by distance from the user.
                query.setLocation(
                    LatLonPoint(
                        poiState.value.currentLocation?.latitude ?: latLng.latitude,
                        poiState.value.currentLocation?.longitude ?: latLng.longitude
                    )
                )

                val poiSearch = PoiSearchV2(Utils.getApp(), query)
                poiSearch.setOnPoiSearchListener(this)
                poiSearch.bound = PoiSearchV2.SearchBound(
                    LatLonPoint(
                        latLng.latitude,
                        latLng.longitude
                    ), 5000, true
                )

                // Set before searchPOIAsyn, so the UI shows Searching until the listener callback
                // replaces it.
                poiState.update {
                    it.copy(searchState = PoiSearchState.Searching)
                }
                poiSearch.searchPOIAsyn()
        }
    }

    /**
     * 通过keyWord来搜索
     */
    fun searchPoiKeyWord(keyWord: String) {
        val query: PoiSearchV2.Query = PoiSearchV2.Query(
            keyWord, ""
        )
        val showField = PoiSearchV2.ShowFields(0)
        query.pageSize = 30 // 设置每页最多返回多少条poi item
        query.pageNum = 1 // 设置查第一页
        query.showFields = showField
        query.isDistanceSort = true
        query.setLocation(
            LatLonPoint(
                poiState.value.currentLocation?.latitude ?: 0.0,
                poiState.value.currentLocation?.longitude ?: 0.0
            )
        )
        val poiSearch = PoiSearchV2(Utils.getApp(), query)
        poiSearch.setOnPoiSearchListener(this)
        poiState.update {
            it.copy(searchState = PoiSearchState.Searching)
        }
        poiSearch.searchPOIAsyn()
    }

    /**
     * Both search kinds report here and write the same searchState, so the callback that arrives
     * last decides what is shown.
     */
    override fun onPoiSearched(result: PoiResultV2, rCode: Int) {
        // Only code 1000 is handled as a completed search. Any other code becomes Failed and is
        // logged with its value.
        if (rCode == 1000) {
            if (result.pois.isEmpty()) {
                poiState.update {
                    it.copy(
                        searchState = PoiSearchState.Empty,
                    )
                }
            } else {
                poiState.update {
                    it.copy(
                        searchState = PoiSearchState.Success(
                            result.pois
                        )
                    )
                }
            }
        } else {
            poiState.update {
                it.copy(
                    searchState = PoiSearchState.Failed
                )
            }
            LogUtils.dTag("mapdev", "onPoiSearched: failed code = $rCode")
        }
    }

    override fun onPoiItemSearched(
        poiItem: PoiItemV2?, rCode: Int,
    ) {
        LogUtils.dTag("mapdev", "onPoiItemSearched: 111")
    }
}
