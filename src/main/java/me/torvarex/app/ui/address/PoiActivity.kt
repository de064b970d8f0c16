package me.torvarex.app.ui.address

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.GsonUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.update
import me.torvarex.app.bus.AppBus

/**
 * Picks a location and returns it through AppBus when opened from a web page, otherwise through
 * the activity result; both paths finish the activity.
 */
@AndroidEntryPoint
class PoiActivity : BaseActivity<PoiViewModel>() {

    companion object {
        const val MARKER_TAG_CURRENT = "marker_current"

        const val POI_DATA_KEY = "poiInfo"
    }

    /**
     * toJson writes flat keys with title under "name", unlike serializing the class directly,
     * which keeps title and a nested latLng.
     */
    data class SelectedPoiInfo(val title: String, val latLng: LatLng, val address: String = "") {
        fun toJson(): String {
            return GsonUtils.toJson(
                mapOf(
                    "address" to address,
                    "latitude" to latLng.latitude,
                    "longitude" to latLng.longitude,
                    "name" to title
                )
            )
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A missing extra becomes an empty string, which Gson parses to null, so no POI starts
        // selected.
        selectedPoiInfo = GsonUtils.fromJson(intent.getStringExtra("poiInfo") ?: "", SelectedPoiInfo::class.java)
        fromWeb = intent.getBooleanExtra("fromWeb", false)
        mViewModel.poiState.update { it.copy(selectedPoi = selectedPoiInfo) }
    }

    private var selectedPoiInfo: SelectedPoiInfo? = null
    private var fromWeb = false
    override val mViewModel: PoiViewModel by viewModels()

    override fun initContentView() {
        setContent {
            val poiState by mViewModel.poiState.collectAsStateWithLifecycle()
            PoiContent(
                poiState = poiState,
                actions = PoiActions(
                    onSearchClick = {
                        finish()
                    },
                    onClearClick = {
                        mViewModel.poiState.update { it.copy(keyword = "") }
                    },
                    onPoiItemClick = { pi: SelectedPoiInfo? ->
                        // 从网页打开时通过事件总线回传，否则通过页面结果回传
                        if (fromWeb) {
                            // On the web path a null selection is dropped, but the page still
                            // closes.
                            if (pi != null) {
                                AppBus.postOneShot(pi)
                            }
                        } else {
                            val res = Intent().apply {
                                // Serialized from the class fields, so initData can parse it back
                                // under the same "poiInfo" key.
                                putExtra(POI_DATA_KEY, GsonUtils.toJson(pi))
                            }
                            setResult(RESULT_OK,res)
                        }
                        finish()
                    },
                    onKeywordChange = { txt ->
                        mViewModel.poiState.update { it.copy(keyword = txt) }
                        mViewModel.poiSearchContentFlow.update { txt }
                    },
                    onSearchingChange = { flag ->
                        mViewModel.poiState.update { it.copy(isSearching = flag) }
                    },
                    onPoiClick = { poi ->
                        mViewModel.poiState.update { it.copy(selectedPoi = poi) }
                        mViewModel.updateUserClickFlag()
                    },
                    onMapClick = { latLng ->
                        mViewModel.searchAroundPoi(latLng)
                    }
                )
            )
        }
    }
}
