/*
 * Hosts a map-based place picker. The activity reads an optional preselected place and a fromWeb
 * flag from its intent, seeds the PoiViewModel state with that place, and renders PoiContent from
 * the view model's poiState flow. User events come back through a PoiActions bundle. Its lambdas
 * update poiState or poiSearchContentFlow, ask for nearby places when the map moves, and on
 * confirm return the selection either through AppBus or as an activity result. PoiContent stacks a
 * map over a bottom sheet that holds a search field and a result list, and the list follows
 * searchState. The camera follows selectedPoi, search mode follows the field's focus and locks map
 * gestures, and keyboard visibility animates the split between map and sheet.
 */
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
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.PoiItemV2
import com.blankj.utilcode.util.ImageUtils
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.toFormatDistance
import me.torvarex.app.ui.address.components.GaodeMapView
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.keyBoardState

/**
 * Hilt injects this activity, whose generic base is typed with PoiViewModel; mViewModel below
 * comes from viewModels().
 */
@AndroidEntryPoint
class PoiActivity : Hilt_PoiActivity<PoiViewModel>() {

    companion object {
        /**
         * Same text as the snippet given to the current-location marker in PoiContent.
         */
        const val MARKER_TAG_CURRENT = "marker_current"

        /**
         * Extra name under which onConfirm puts the JSON of the chosen place; initData reads the
         * incoming place under the same text, written out literally.
         */
        const val POI_DATA_KEY = "poiInfo"
    }

    /**
     * Place chosen on this screen: a title, its coordinates and an address that defaults to empty.
     * Equality covers all three values, which matters because selectedPoi is a LaunchedEffect key,
     * so choosing an equal place does not restart that effect.
     */
    data class SelectedPoiInfo(val title: String, val latLng: LatLng, val address: String = "") {
        /**
         * Builds a flat JSON object with the keys address, latitude, longitude and name, so the
         * coordinates sit at top level rather than nested under latLng.
         */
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

    /**
     * Parses the preselected place from the poiInfo extra with Gson and reads the fromWeb flag. It
     * then copies the place into the view model's state as selectedPoi, so the check mark and the
     * camera start from it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        selectedPoiInfo = GsonUtils.fromJson(intent.getStringExtra("poiInfo") ?: "", SelectedPoiInfo::class.java)
        fromWeb = intent.getBooleanExtra("fromWeb", false)
        mViewModel.poiState.update { it.copy(selectedPoi = selectedPoiInfo) }
    }

    private var selectedPoiInfo: SelectedPoiInfo? = null
    /**
     * Chooses how onConfirm returns the selection; it is false when the extra is absent.
     */
    private var fromWeb = false
    override val mViewModel: PoiViewModel by viewModels()

    /**
     * The action lambdas below only change view model state or finish the activity. The screen
     * redraws when poiState emits.
     */
    override fun initContentView() {
        setContent {
            // Collected only while the lifecycle is at least STARTED, so updates made in the
            // background show up on return.
            val poiState by mViewModel.poiState.collectAsStateWithLifecycle()
            // Typing updates both the shown text and poiSearchContentFlow. Focus toggles
            // isSearchMode, clicking a row sets selectedPoi and calls updateUserClickFlag, and
            // each map change passes the new position to searchAroundPoi.
            PoiContent(
                poiState = poiState,
                actions = PoiActions(
                    onClose = {
                        finish()
                    },
                    onClear = {
                        mViewModel.poiState.update { it.copy(searchContent = "") }
                    },
                    onConfirm = { pi: SelectedPoiInfo? ->
                        // 从网页打开时通过事件总线回传，否则通过页面结果回传
                        if (fromWeb) {
                            // On the bus path a null selection sends nothing, yet the screen still
                            // closes.
                            if (pi != null) {
                                AppBus.postOneShot(pi)
                            }
                        } else {
                            // The whole SelectedPoiInfo goes to Gson here instead of through
                            // toJson, so the result follows the class's own fields.
                            val res = Intent().apply {
                                putExtra(POI_DATA_KEY, GsonUtils.toJson(pi))
                            }
                            // RESULT_OK is set even when no place was selected.
                            setResult(RESULT_OK,res)
                        }
                        finish()
                    },
                    onInputChanged = { txt ->
                        mViewModel.poiState.update { it.copy(searchContent = txt) }
                        mViewModel.poiSearchContentFlow.update { txt }
                    },
                    onFocusChanged = { flag ->
                        mViewModel.poiState.update { it.copy(isSearchMode = flag) }
                    },
                    onPoiItemClick = { poi ->
                        mViewModel.poiState.update { it.copy(selectedPoi = poi) }
                        mViewModel.updateUserClickFlag()
                    },
                    onMapChanged = { latLng ->
                        mViewModel.searchAroundPoi(latLng)
                    }
                )
            )
        }
    }
}

/**
 * Reads everything from poiState and reports user input through actions. Camera moves and gesture
 * locks are applied directly to the remembered MapView.
 */
@Composable
fun PoiContent(
    poiState: PoiState,
    actions: PoiActions
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val softKeyboardController = LocalSoftwareKeyboardController.current
    // keyboardState.value drives both size animations below.
    val keyboardState = keyBoardState()
    // Kept so the list can be sent back to its first row whenever searchState changes.
    val poiList = rememberLazyListState()
    // Built once and kept across recompositions, so the same map, markers and camera survive. Zoom
    // and scroll gestures start enabled, rotation and tilt are off, and the zoom and scale
    // controls are hidden.
    val mapView = remember {
        MapView(context, AMapOptions().apply {
            zoomControlsEnabled(false)
            zoomGesturesEnabled(true)
            rotateGesturesEnabled(false)
            scaleControlsEnabled(false)
            tiltGesturesEnabled(false)
            scrollGesturesEnabled(true)
        })
    }
    // Fraction of the screen height given to the map box. It is 0.5 normally and 0.3 while
    // keyboardState is true, reached in 350 ms when shrinking and 200 ms when growing.
    val mapHeight by animateFloatAsState(
        targetValue = if (keyboardState.value) 0.3f else 0.5f,
        animationSpec = tween(
            durationMillis = if (keyboardState.value) 350 else 200,
            easing = LinearEasing
        )
    )
    // Height fraction of the bottom sheet, 0.52 or 0.72, animated with the default tween length.
    // At rest it overlaps the map by 0.02 of the height, since 0.5 + 0.52 and 0.3 + 0.72 both give
    // 1.02.
    val mapPadding by animateFloatAsState(
        targetValue = if (keyboardState.value) 0.72f else 0.52f,
        animationSpec = tween(easing = LinearEasing)
    )
    // In search mode the map can't be scrolled or zoomed, so the map, and the nearby search its
    // movement triggers, stays put while the user types. Leaving search mode turns both gestures
    // back on.
    LaunchedEffect(poiState.isSearchMode) {
        mapView.map.uiSettings.isScrollGesturesEnabled = !poiState.isSearchMode
        mapView.map.uiSettings.isZoomGesturesEnabled = !poiState.isSearchMode
    }
    // 在第一次进入页面时，使用此定位地址到定位点
    LaunchedEffect(Unit) {
        // Runs only on first composition and sees the state of that moment. Without a location at
        // that point, no marker is added and the camera does not move.
        if (poiState.currentLocation != null) {
            // The arrow marker is centered on the point (anchor 0.5, 0.5), lies flat on the map,
            // can't be dragged and opens no info window.
            mapView.map.addMarker(
                MarkerOptions()
                    .position(
                        LatLng(
                            poiState.currentLocation.latitude,
                            poiState.currentLocation.longitude
                        )
                    )
                    .draggable(false)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            ImageUtils.getBitmap(
                                R.mipmap.ld_local_arrow
                            )
                        )
                    )
                    .setFlat(true)
                    .snippet("marker_current")
                    .anchor(0.5f, 0.5f)
                    .infoWindowEnable(false)
            )
            // Centers on the user only when no place was preselected and both coordinates are
            // above zero. For example, (31.2, 121.5) centers the camera, while (0.0, 0.0) or any
            // negative coordinate leaves it alone. A missing value counts as -1.0 and fails the
            // test.
            if (poiState.selectedPoi == null && (poiState.currentLocation?.latitude ?: -1.0) > 0 && (poiState.currentLocation?.longitude
                    ?: -1.0) > 0
            ) {
                // Zoom 18, the same level used for selected places and for the location button.
                mapView.map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            poiState.currentLocation.latitude,
                            poiState.currentLocation.longitude
                        ), 18f
                    )
                )
            }
        }
    }
    // 在选择某个地址item的时候，将地图滑动到该位置
    LaunchedEffect(poiState.selectedPoi) {
        // When the selection becomes null nothing happens, and the camera keeps its last position.
        poiState.selectedPoi?.let {
            // This animates when the latitude or the longitude differs from the camera target. If
            // both already match, the camera stays put.
            if (mapView.map.cameraPosition.target.latitude != it.latLng.latitude
                || mapView.map.cameraPosition.target.longitude != it.latLng.longitude
            ) {
                mapView.map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(it.latLng, 18f)
                )
            }
        }
    }

    // The sheet Column is declared after the map box, so it draws over the map where their heights
    // overlap.
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Holds the map and its overlays; its height follows mapHeight.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(mapHeight)
                .align(Alignment.TopCenter)
        ) {
            // Every camera change goes to onMapChanged, which the activity routes to
            // searchAroundPoi.
            GaodeMapView(
                mapView,
                onCameraChange = { actions.onMapChanged(it) }
            )
            // Confirm passes the current selectedPoi, which may be null.
            TopControllerGroup(
                confirm = {
                    actions.onConfirm(poiState.selectedPoi)
                },
                close = {
                    actions.onClose()
                }
            )
            // Recenters on the current location at zoom 18; without a location the tap does
            // nothing.
            Image(
                painter = painterResource(id = R.mipmap.ld_home_location),
                contentDescription = "",
                modifier = Modifier
                    .padding(end = 16.dp, bottom = 32.dp)
                    .size(32.dp)
                    .noRippleClick {
                        if (poiState.currentLocation != null) {
                            mapView.map.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    poiState.currentLocation!!, 18f
                                )
                            )
                        }
                    }
                    .align(Alignment.BottomEnd)
            )
            // Fixed pin at the center of the map box, raised 20 dp. The map moves beneath it while
            // the pin stays still.
            Image(
                painter = painterResource(id = R.mipmap.ic_selected_poi_marker),
                contentDescription = "",
                modifier = Modifier
                    .size(44.dp, 64.dp)
                    .offset(y = (-20).dp)
                    .align(Alignment.Center)
            )
        }
        // Bottom sheet with the search row on top and the result list filling the rest; its height
        // follows mapPadding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(mapPadding)
                .background(
                    colorResource(id = R.color.color_FFFFFF),
                    RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                )
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerV(height = 20.dp)
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(32.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Pill-shaped search box that takes the row width left beside the cancel text.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(
                            colorResource(id = R.color.color_search_box_bg),
                            shape = RoundedCornerShape(50)
                        )
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Focus changes of this field are what switch isSearchMode, through
                    // onFocusChanged.
                    BasicTextField(
                        value = poiState.searchContent,
                        onValueChange = actions.onInputChanged,
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged {
                                actions.onFocusChanged(it.isFocused)
                            },
                        textStyle = TextStyle.Default.copy(
                            color = colorResource(id = R.color.color_poi_search_text),
                            fontSize = 13.sp
                        ),
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                softKeyboardController?.hide()
                            }
                        ),
                        singleLine = true,
                        maxLines = 1,
                        decorationBox = { innerTextField ->
                            Box(
                                modifier = Modifier
                                    .fillMaxSize(),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                // The hint shows only while the text is empty. It is centered
                                // outside search mode and moves to the start once the field has
                                // focus.
                                if (poiState.searchContent.isEmpty()) {
                                    Row(
                                        modifier = Modifier
                                            .align(
                                                if (poiState.isSearchMode) Alignment.CenterStart else Alignment.Center
                                            ),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Image(
                                            painter = painterResource(id = R.mipmap.ic_poi_search),
                                            contentDescription = "",
                                            modifier = Modifier
                                                .size(10.dp)
                                        )
                                        SpacerH(width = 6.dp)
                                        Text(
                                            text = stringResource(
                                                id = R.string.poi_search_hint
                                            ),
                                            color = colorResource(id = R.color.color_poi_search_hint),
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.W400
                                        )
                                    }
                                }
                                // Drawn after the hint, so the cursor and typed text sit on top of
                                // it.
                                innerTextField()
                            }
                        },
                    )
                    // The clear icon shows only while there is text, and a tap empties
                    // searchContent through onClear.
                    if (poiState.searchContent.isNotEmpty()) {
                        SpacerH(width = 12.dp)
                        Image(
                            painter = painterResource(id = R.mipmap.ic_society_search_del),
                            contentDescription = "",
                            modifier = Modifier
                                .size(18.dp)
                                .noRippleClick {
                                    actions.onClear()
                                }
                        )
                    }
                }
                // The cancel text slides in and out together with search mode.
                AnimatedVisibility(
                    visible = poiState.isSearchMode,
                    modifier = Modifier.align(Alignment.CenterVertically)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        SpacerH(width = 12.dp)
                        Text(
                            text = "取消",
                            modifier = Modifier.noRippleClick {
                                // Clearing focus fires the field's onFocusChanged with false,
                                // which turns search mode off. Then the keyboard is hidden and the
                                // text is emptied.
                                focusManager.clearFocus()
                                softKeyboardController?.hide()
                                actions.onClear()
                            },
                            color = Color(0xFF182F8B),
                            fontSize = 16.sp,
                        )
                    }
                }
            }
            // Each new searchState value returns the list to its first row, so fresh results don't
            // appear scrolled partway.
            LaunchedEffect(poiState.searchState) {
                poiList.scrollToItem(0)
            }
            LazyColumn(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                state = poiList
            ) {
                // Empty and Failed show the same no-result row, Searching shows a spinner row, and
                // Success lists the places.
                when (poiState.searchState) {
                    is PoiSearchState.Success -> {
                        // With a null key, rows are identified by their position.
                        itemsIndexed(
                            items = (poiState.searchState as PoiSearchState.Success).data,
                            key = null
                        ) { _, item ->
                            PoiItem(
                                item = item,
                                poiState.currentLocation ?: LatLng(0.0, 0.0),
                                poiState.selectedPoi
                            ) {
                                // Turns the clicked place into a SelectedPoiInfo, with its title,
                                // its coordinates and its snippet as the address.
                                actions.onPoiItemClick(
                                    PoiActivity.SelectedPoiInfo(
                                        item.title,
                                        LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude),
                                        item.snippet
                                    )
                                )
                            }
                        }
                    }

                    is PoiSearchState.Empty -> {
                        item {
                            NoItemUI()
                        }
                    }

                    is PoiSearchState.Failed -> {
                        item {
                            NoItemUI()
                        }
                    }

                    is PoiSearchState.Searching -> {
                        item {
                            LoadingUI()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Close and confirm row, pushed 53 dp down from the top of the map box.
 */
@Composable
fun TopControllerGroup(
    confirm: () -> Unit,
    close: () -> Unit = {}
) {
    Row(
        modifier = Modifier
            .padding(top = 53.dp)
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.mipmap.ic_close),
            contentDescription = "",
            modifier = Modifier
                .size(24.dp)
                .noRippleClick {
                    close()
                }
        )
        CommonConfirmBtn(
            Modifier.size(60.dp, 32.dp),
            stringResource(R.string.confirm), fontSize = 14.sp
        ) {
            confirm()
        }
    }
}

/**
 * One result row showing the title, the distance from currentLatLng and the snippet, plus a check
 * mark when the row matches selectedPoiInfo.
 */
@Composable
fun PoiItem(
    item: PoiItemV2,
    currentLatLng: LatLng,
    selectedPoiInfo: PoiActivity.SelectedPoiInfo?,
    click: () -> Unit
) {
    // The distance is measured from currentLatLng, which the list passes as the current location
    // ((0,0) without one). It is a straight-line distance, formatted by toFormatDistance.
    val distance = AMapUtils.calculateLineDistance(
        LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude),
        currentLatLng
    ).toFormatDistance()
    // The row is 59 dp tall, and a tap anywhere on it runs click without a ripple.
    Box(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
            .height(59.dp)
            .noRippleClick {
                click()
            }
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text column takes 90% of the width, which leaves room for the check mark.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.9f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.title,
                    color = colorResource(id = R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                SpacerV(height = 4.dp)
                // Second line reads distance, a bar, then the snippet, cut with an ellipsis.
                Text(
                    text = "$distance | ${item.snippet}",
                    color = colorResource(id = R.color.color_poi_search_text),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W400,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Marked when the titles match or when both coordinates match, so a result with the
            // same title at another spot is marked too. With no selection, the coordinates are
            // compared with null and never match.
            if (item.title == selectedPoiInfo?.title
                || (item.latLonPoint.latitude == selectedPoiInfo?.latLng?.latitude
                        && item.latLonPoint.longitude == selectedPoiInfo?.latLng?.longitude)
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_common_list_checked),
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }
        // Divider drawn along the bottom edge of the row box.
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            thickness = 0.5.dp,
            color = colorResource(id = R.color.color_ECECEC)
        )
    }
}

/**
 * Row shown when a search finds nothing or fails.
 */
@Composable
fun NoItemUI() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "暂无相关地点",
            color = colorResource(id = R.color.color_poi_search_hint),
            fontSize = 14.sp,
            fontWeight = FontWeight.W400
        )
    }
}

/**
 * Row shown while a search is running.
 */
@Composable
fun LoadingUI() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        contentAlignment = Alignment.Center
    ) {
        // 24 dp spinner with a 2 dp stroke, placed 40 dp below the top of the list.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = colorResource(id = R.color.color_poi_search_text),
            strokeWidth = 2.dp
        )
    }
}
