/*
 * Keeps AMap markers in step with a list of MapContentInfo items. Debounced data changes remove
 * markers whose bizId is gone, refresh stale region and merchant icons, and batch-add a main
 * marker plus an icon marker for each new bizId. Marker bitmaps are rendered from custom views:
 * they show at once with placeholder content and are swapped for a cached bitmap when the view's
 * network image loads. markerCache (key to MarkerGroup) and bitmapCache (descriptor per cache id
 * and state) are the shared state most methods read. Selecting a marker swaps its icon state,
 * reruns the overlap-based visibility pass and animates the camera to it.
 */
package me.torvarex.app.utils

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import androidx.collection.LruCache
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.RotateAnimation
import com.amap.api.maps.model.animation.ScaleAnimation
import com.blankj.utilcode.util.ScreenUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.torvarex.app.common.ext.toBitmap
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.network.entity.getCacheId
import me.torvarex.app.network.entity.getMarkerType
import me.torvarex.app.ui.view.ContentMarkerView
import me.torvarex.app.ui.view.ICustomMarker
import me.torvarex.app.ui.view.MerchantIconMarkerView
import me.torvarex.app.ui.view.MerchantMarkerView
import me.torvarex.app.ui.view.RedPacketMarkerView
import me.torvarex.app.ui.view.RegionMarkerView
import me.torvarex.app.ui.view.UserHeadBorderMarkerView
import me.torvarex.app.ui.view.UserHeadMarkerView

class MapMarkerUtils(private val context: Context, private val aMap: AMap) {
    /**
     * Keys are the bizId for content markers and "border_<bizId>" for avatar-frame markers. A
     * group's main marker is the first marker added for that key, so if only the icon option could
     * be built, the icon marker becomes the main one.
     */
    private val markerCache: ConcurrentHashMap<String, MarkerGroup> = ConcurrentHashMap()
    /**
     * One shared view instance renders every red packet bitmap, while every other type gets a new
     * view each time a descriptor is built.
     */
    private val redPacketMarkerView by lazy { RedPacketMarkerView(context) }
    /**
     * The last bizType processed, starting empty. Region icons are rebuilt only when a call brings
     * a different value.
     */
    private var currentBizType = ""  // 默认
    /**
     * An empty string means nothing is selected. Only selectMarker writes it.
     */
    private val _currentSelectedId = MutableStateFlow("")
    val currentSelectedId = _currentSelectedId.asStateFlow()
    /**
     * Set to true just before a selection-driven camera move. In the code here, only that move's
     * onCancel callback clears it.
     */
    var isMoveCausedByMarkerChanged = false
    // 渐显动画
    private val scaleAnim by lazy {
        // Grows a marker from zero to full size in 200 ms. This one instance is shared by every
        // marker that appears.
        ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f).apply {
            this.setFillMode(1)
            this.setDuration(200L)
        }
    }

    /**
     * 选中标记
     * @param newId 选中的bizId
     */
    fun selectMarker(newId: String) {
        // Reselecting the current id does nothing, so neither the icons nor the camera change.
        if (_currentSelectedId.value == newId) return
        // 将旧标记恢复为默认状态
        if (_currentSelectedId.value.isNotEmpty()) {
            // Only the main marker's icon switches between DEFAULT and SELECTED; the icon marker
            // keeps its DEFAULT bitmap.
            val oldSelectedMarker = markerCache[_currentSelectedId.value]?.mainMarker
            val oldMarkerInfo = (oldSelectedMarker?.`object` as? MarkerInfo)
            oldMarkerInfo?.let {
                createDescriptor(it.data, MarkerState.DEFAULT, false)?.let { icon ->
                    oldSelectedMarker?.setIcon(icon)
                }
            }
        }
        // 将新标记设为选中状态
        if (newId.isNotEmpty()) {
            val newSelectedMarker = markerCache[newId]?.mainMarker
            val newMarkerInfo = (newSelectedMarker?.`object` as? MarkerInfo)
            newMarkerInfo?.let {
                createDescriptor(newMarkerInfo.data, MarkerState.SELECTED, false)?.let { icon ->
                    newSelectedMarker?.setIcon(icon)
                }
            }
        }
        // Set after the icons are swapped and before calculateVisibleRect, which reads it to show
        // only the selected marker and the regions.
        _currentSelectedId.value = newId
        // 重新计算可见Marker并移动地图
        calculateVisibleRect()
        animMoveSelectedMarker()
    }


    /**
     * 移动地图到选中标记
     */
    private fun animMoveSelectedMarker() {
        isMoveCausedByMarkerChanged = true
        // Worked example for a 2000 px screen: viewCenterHeight is 1000, bottomViewHeight is
        // round(2000*0.6/2)-100 = 500, so offset is 500.
        val screenHeight = ScreenUtils.getScreenHeight()
        // 指定视图中心点计算
        val viewCenterHeight = screenHeight / 2
        val bottomViewHeight = (ScreenUtils.getScreenHeight() * 0.6f / 2).roundToInt() - 100
        val offset = viewCenterHeight - bottomViewHeight
        val selectedMarker = markerCache[_currentSelectedId.value]
        selectedMarker?.apply {
            val selectedMainMarker = mainMarker
            val mapZoom = aMap.cameraPosition.zoom
            val projection = aMap.projection
            val latLng = projection.fromScreenLocation(Point(0, viewCenterHeight))
            val nextLatLng = projection.fromScreenLocation(Point(0, viewCenterHeight + 100))
            // Degrees of latitude per screen pixel at the current zoom, sampled over 100 px down
            // the left edge around the vertical centre.
            val latDiff = (abs(latLng.latitude - nextLatLng.latitude) / 100.0)
            // Rescales that to zoom 17, since each zoom level up halves the degrees per pixel. At
            // zoom 15, latDiff is divided by 4.
            val pixelPerLatAtMaxRes = latDiff / 2.0.pow((17.0f - mapZoom).toDouble())
            val latOffset = offset * pixelPerLatAtMaxRes
            // Moving the camera centre south of the marker by offset pixels (at zoom-17 scale)
            // leaves the marker that far above the centre: 500 px with the numbers above.
            val newLatitude = selectedMainMarker.position.latitude - latOffset
            val newLng = LatLng(newLatitude, selectedMainMarker.position.longitude)
            // Animates over 300 ms to the shifted point at aMap.maxZoomLevel.
            aMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(newLng, aMap.maxZoomLevel),
                300,
                object : AMap.CancelableCallback {
                    override fun onFinish() {
                    }

                    // The flag is cleared here on cancel; onFinish leaves it as it was set.
                    override fun onCancel() {
                        isMoveCausedByMarkerChanged = false
                    }
                })

        } ?: run {
            // 绝对位置居中点计算
            val centerOffsetPixs = bottomViewHeight - viewCenterHeight
            // With no selected group, for example after the selection is cleared, this scrolls
            // vertically by bottomViewHeight - viewCenterHeight pixels without changing zoom. That
            // is -500 for a 2000 px screen.
            aMap.animateCamera(
                CameraUpdateFactory.scrollBy(0.0f, centerOffsetPixs.toFloat()),
                300,
                object : AMap.CancelableCallback {
                    override fun onFinish() {
                    }

                    override fun onCancel() {
                        isMoveCausedByMarkerChanged = false
                    }
                })
        }
    }

    /**
     * Three 100 ms rotations, chained in startRedPacketAnim, tilt a red packet to 5 degrees, swing
     * it to -5 and bring it back to 0.
     */
    private val shakeCenterToLeftAnim by lazy {
        RotateAnimation(0f, 5f).apply {
            this.setDuration(100L)
        }
    }
    private val shakeLeftToRightAnim by lazy {
        RotateAnimation(5f, -5f).apply {
            this.setDuration(100L)
        }
    }
    private val shakeRightToCenter by lazy {
        RotateAnimation(-5f, 0f).apply {
            this.setDuration(100L)
        }
    }

    /**
     * 给红包Marker放大动画以后增加摇一摇的动画
     * @param marker AMap SDK的Marker
     */
    private fun startRedPacketAnim(marker: Marker) {
        // The scale-in plays first, and its end listener starts the shake.
        marker.setAnimation(scaleAnim)
        marker.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart() {
            }

            override fun onAnimationEnd() {
                // The listener is removed first, so the shake animations that follow cannot call
                // it again and restart the sequence.
                marker.setAnimationListener(null)
                // Each step waits 100 ms, the length of one rotation, before setting the next
                // animation on the same marker.
                MainScope().launch {
                    // 左摇
                    marker.setAnimation(shakeCenterToLeftAnim)
                    marker.startAnimation()
                    delay(100)
                    // 右摇
                    marker.setAnimation(shakeLeftToRightAnim)
                    marker.startAnimation()
                    delay(100)
                    // 回正
                    marker.setAnimation(shakeRightToCenter)
                    marker.startAnimation()
                }
            }
        })
        marker.startAnimation()
    }

    // 因为会有连续调用，所以要加一个防抖动
    private var dataSetChangedJob: Job? = null

    /**
     * Entry point for new data. Each call cancels the pending job, so when calls come less than
     * 300 ms apart only the last list is processed, on MainScope's main dispatcher.
     */
    fun dataSetChanged(mapInfos: List<MapContentInfo>, bizType: String) {
        dataSetChangedJob?.cancel()
        dataSetChangedJob = MainScope().launch {
            delay(DEBOUNCE_DELAY_MS)
            processDataSetChanged(mapInfos, bizType)
        }
    }

    // 根据新数据移除、刷新和添加Marker
    private fun processDataSetChanged(mapInfos: List<MapContentInfo>, bizType: String) {
        // 先移除不存在的Marker
        val cacheKeys = mapInfos.mapNotNull { it.bizId }
        // Runs before anything is added, so markers for ids missing from mapInfos are destroyed
        // first. A list with no bizIds clears every marker.
        removeNotExistMarker(cacheKeys)
        val markerOptions = arrayListOf<MarkerOptions>()
        val markerInfos = mutableListOf<MarkerInfo>()
        // bizType相同的就不需要再生成新的
        if (currentBizType != bizType) {
            // 刷新已经存在的
            updateExistsRegion(mapInfos)
        }
        // 更新已经存在的
        updateExistsMerchant(mapInfos)
        // Updated after the region check, so the next call compares against this bizType.
        currentBizType = bizType
        // An item whose bizId is already cached gets no new markers. Its icons change only through
        // the refreshes above or through selection.
        mapInfos.forEach { item ->
            if (item.bizId != null && !markerCache.containsKey(item.bizId)) {
                // 主体Marker信息
                val mainMarkerOption = createSingleMarkerOption(
                    item,
                    if (_currentSelectedId.value == item.bizId) {
                        // An item that arrives while its id is already selected is built straight
                        // in the SELECTED state.
                        MarkerState.SELECTED
                    } else {
                        MarkerState.DEFAULT
                    },
                    false
                )
                // Main markers start hidden except red packets. calculateVisibleRect skips red
                // packets and decides the visibility of every other main marker.
                mainMarkerOption?.let {
                    // 默认标记为不显示，在筛选的时候开启显示
                    mainMarkerOption.first.visible(it.second.type == TYPE_RED_PACKET)
                    markerOptions.add(mainMarkerOption.first)
                    markerInfos.add(mainMarkerOption.second)
                }
                // 图标Marker信息
                val iconMarkerOption = createSingleMarkerOption(
                    item,
                    MarkerState.DEFAULT,
                    true
                )
                iconMarkerOption?.let {
                    markerOptions.add(iconMarkerOption.first)
                    markerInfos.add(iconMarkerOption.second)
                }
            }
            // The frame check runs for every item, new or cached. handleBorder skips ids that
            // already have a border group.
            if (item.bizPoiInfo?.userInfo?.avatarFrameUrl.orEmpty().isNotBlank()) {
                handleBorder(item)
            }
        }
        if (markerOptions.isNotEmpty()) {
            // The markers come back in the same order as the options, so the index lines each one
            // up with its entry in markerInfos.
            val addAfterMarkers = aMap.addMarkers(markerOptions, false)
            addAfterMarkers.forEachIndexed { index, marker ->
                val info = markerInfos[index]
                marker.`object` = info
                info.data.bizId?.let { bizId ->
                    val markerGroup = markerCache.getOrPut(bizId) {
                        // The main option is added before its icon option, so the first marker for
                        // a bizId normally becomes the group's main marker, and the second only
                        // fills iconMarker.
                        MarkerGroup(marker)
                    }
                    when (info.type) {
                        // 用户头像需要设置icon引用
                        TYPE_USER_HEAD, TYPE_SHOP_ICON -> {
                            // iconMarker is the marker that createDescriptor's load callback
                            // updates for icon bitmaps and that removeNotExistMarker destroys with
                            // the group.
                            markerGroup.iconMarker = marker
                        }
                    }
                    // 增加红包缩放动画的监听
                    if ((marker.`object` as MarkerInfo).type == TYPE_RED_PACKET) {
                        // A red packet gets the scale-in followed by the shake; every other marker
                        // gets only the scale-in.
                        startRedPacketAnim(marker)
                    } else {
                        // 添加Marker出现动画
                        marker.setAnimation(scaleAnim)
                        marker.startAnimation()
                    }
                }
            }
        }
        // 计算能看到的Marker
        calculateVisibleRect()
    }

    // 刷新已经存在的行政区域，最新的数据会重新加进来，需要移除再重新创建
    private fun updateExistsRegion(mapInfos: List<MapContentInfo>) {
        // 找到所有的行政区域
        val mapInfoList = mapInfos.filter { it.region != null }
        mapInfoList.forEach {
            if (it.bizId != null) {
                // The DEFAULT bitmap is evicted so createDescriptor renders the region again
                // instead of returning the cached one. The SELECTED entry is left in place.
                val cacheKey = getCacheKey(it.getCacheId(false), MarkerState.DEFAULT)
                bitmapCache.remove(cacheKey)
                val descriptor = createDescriptor(it, MarkerState.DEFAULT, false)
                markerCache[it.bizId]?.mainMarker?.setIcon(descriptor)
            }
        }
    }

    // 刷新已经存在的商家信息，最新的数据会重新加进来，这里需要返回前比较updateTimeMs，如果是更新会重新创建，其他则不会
    private fun updateExistsMerchant(mapInfos: List<MapContentInfo>) {
        // 找到所有的商家商铺
        val mapInfoList = mapInfos.filter { it.bizPoiInfo?.bizType == TYPE_MERCHANT }
        // 判断储存中的markerGroup的差异，
        mapInfoList.forEach {
            val markerGroup = it.bizId?.let { id -> markerCache[id] }
            val markerInfo = markerGroup?.mainMarker?.`object` as? MarkerInfo
            val groupUpdateTimeMs = markerInfo?.data?.bizPoiInfo?.merchantInfo?.updateTimeMs() ?: -1L
            val curMergeUpdateTime = it.bizPoiInfo?.merchantInfo?.updateTimeMs() ?: -1L
            // A missing group or time counts as -1. For example, a cached 1000 against a new 1200
            // rebuilds, and equal times skip. For an id not yet cached, the evictions still run
            // but setIcon finds no marker.
            if (it.bizId != null && curMergeUpdateTime > groupUpdateTimeMs) {
                val cacheId = it.getCacheId(false)
                val defKey = getCacheKey(cacheId, MarkerState.DEFAULT)
                val selectedKey = getCacheKey(cacheId, MarkerState.SELECTED)
                bitmapCache.remove(defKey)
                bitmapCache.remove(selectedKey)
                val descriptor = createDescriptor(it, MarkerState.DEFAULT, false)
                markerCache[it.bizId]?.mainMarker?.setIcon(descriptor)
            }
        }
    }

    // 查看边框是否存在，不存在就添加（红包不添加边框）
    private fun handleBorder(mapContentInfo: MapContentInfo) {
        // Red packets never get a frame.
        if (mapContentInfo.bizPoiInfo?.bizType == TYPE_RED_PACKET) return
        val cacheId = "border_${mapContentInfo.bizId}"
        val mainMarkerGroup = markerCache[cacheId]
        if (mainMarkerGroup == null) {
            // 生成边框Marker
            val borderView = UserHeadBorderMarkerView(context)
            val cacheBorderBitmap = bitmapCache[cacheId]
            // With a cached bitmap the frame is added at once. Otherwise it is added only when the
            // frame's network image finishes loading, so none appears until then.
            if (cacheBorderBitmap == null) {
                // 绑定数据
                borderView.bindData(mapContentInfo, null, false)
                // The callback binds the loaded bitmap, renders the view, caches the result under
                // "border_<bizId>" and adds the marker.
                borderView.netImageLoadFinished = { bitmap, _ ->
                    borderView.bindData(mapContentInfo, bitmap, false)
                    val descriptor = BitmapDescriptorFactory.fromBitmap(borderView.toBitmap())
                    bitmapCache.put(cacheId, descriptor)
                    addBorderMarker(mapContentInfo, descriptor)
                }
            } else {
                addBorderMarker(mapContentInfo, cacheBorderBitmap)
            }
        }
    }

    // 增加一个新的边框
    private fun addBorderMarker(mapContentInfo: MapContentInfo, descriptor: BitmapDescriptor) {
        val borderMarkerOption = MarkerOptions()
        borderMarkerOption.icon(descriptor)
        borderMarkerOption.draggable(false)
        borderMarkerOption.infoWindowEnable(false)
        borderMarkerOption.isFlat = true
        borderMarkerOption.position(
            LatLng(
                mapContentInfo.latitude ?: 0.0,
                mapContentInfo.longitude ?: 0.0
            )
        )
        // calculateVisibleRect recognises frame markers by the "border" snippet and skips them.
        borderMarkerOption.snippet("border")
        // The frame sits 20% down its height from the point, at zIndex 1, the same level as icon
        // markers and below main markers at 2.
        borderMarkerOption.anchor(0.5f, 0.2f)
        borderMarkerOption.zIndex(1f)
        val marker = aMap.addMarker(borderMarkerOption)
        // 这个Marker是自动创建的，必须只出现在用户头像后面
        marker.setAnimation(scaleAnim)
        marker.startAnimation()
        // 给自动创建的Marker设置一个MarkerGroup
        val cacheId = "border_${mapContentInfo.bizId}"
        // Stored under the border key, so removeNotExistMarker keeps it while its bizId is present
        // and destroys it after.
        markerCache[cacheId] = MarkerGroup(marker)
    }

    /**
     * 计算当前屏幕范围内的Marker
     */
    fun calculateVisibleRect() {
        val visibleRects = mutableListOf<Rect>()
        // Only each group's main marker is considered. Icon markers keep whatever visibility they
        // already have.
        val allAMapMarkers = markerCache.map { it.value.mainMarker }
        // Border groups and red packets are left out, so red packets stay visible and never block
        // other markers.
        val mainMarkers = allAMapMarkers
            .filter { it.snippet != "border" }
            .filter { (it.`object` as MarkerInfo).type != TYPE_RED_PACKET }
        // 有行政区域时，按区域内容中的数字降序排序
        val sortedMarkers =
            if (mainMarkers.any { (it.`object` as MarkerInfo).type == TYPE_REGION }) {
                // Digits in the region content are joined and parsed: "12 shops" gives 12, and
                // "a1b2" gives 12. No digits gives null, which sorts after every number here, so
                // regions with larger counts claim space first.
                mainMarkers.sortedByDescending {
                    (it.`object` as MarkerInfo).data.region?.content?.filter { c -> c.isDigit() }?.toIntOrNull()
                }
            } else {
                mainMarkers
            }
        // A greedy pass in sorted order: a marker shows only if its screen box overlaps none
        // already shown, so earlier markers win.
        sortedMarkers.forEach { marker ->
            marker.isVisible = false
            val markerInfo = marker.`object` as MarkerInfo
            // 有选中的只显示选中的
            if (_currentSelectedId.value.isNotEmpty()) {
                // 显示选中的
                if (markerInfo.data.bizId == _currentSelectedId.value) {
                    marker.isVisible = true
                } else {
                    // 再显示所有的区域
                    marker.isVisible = markerInfo.type == TYPE_REGION
                }
            } else {
                // With no selection, each box is built from the pixel size of the marker's first
                // icon and its anchor.
                val currentPosition = marker.position
                val newMarkerRect = positionToRect(
                    currentPosition, marker.icons[0].width, marker.icons[0].height,
                    marker.anchorU, marker.anchorV
                )
                // 与已显示的Marker重叠则隐藏
                if (visibleRects.any { Rect.intersects(it, newMarkerRect) }) {
                    marker.isVisible = false
                } else {
                    visibleRects.add(newMarkerRect)
                    marker.isVisible = true
                }
            }
        }
    }

    /**
     * 获取中心点根据Center和宽高生成一个矩形
     */
    private fun positionToRect(
        position: LatLng,
        width: Int,
        height: Int,
        anchorU: Float,
        anchorV: Float
    ): Rect {
        // Converts the position to screen pixels, then offsets by the anchor. For example, point
        // (500,800), a 100x60 icon and anchor (0.5,1.1) give left 450 and top 734, so
        // Rect(450,734,550,794).
        val proj = aMap.projection
        val point: Point = proj.toScreenLocation(position)
        // Marker左上角
        val left = (point.x - width * anchorU).roundToInt()
        val top = (point.y - height * anchorV).roundToInt()
        return Rect(left, top, left + width, top + height)
    }

    /**
     * 一个Marker生成两个MarkerOption，一个是Icon，一个是主体（气泡、图钉等标识）
     * @param mapContentInfo 数据实体
     * @param state 状态 MarkerState
     * @param isIcon 主体（主体是底部气泡，图标是头像、品牌Logo）
     * @return 生成的MarkerOptions集的Pair，key为生成的MarkerOption，value是扩展用的MarkerInfo
     */
    private fun createSingleMarkerOption(
        mapContentInfo: MapContentInfo,
        state: MarkerState,
        isIcon: Boolean
    ): Pair<MarkerOptions, MarkerInfo>? {
        // Returns null when there is no bizId or no descriptor can be built, and
        // processDataSetChanged then skips that option.
        val bizId = mapContentInfo.bizId ?: return null
        val icon = createDescriptor(mapContentInfo, state, isIcon)
        if (icon == null) {
            return null
        }
        val singleMarkerOption = MarkerOptions()
        singleMarkerOption.icon(icon)
        singleMarkerOption.draggable(false)
        singleMarkerOption.infoWindowEnable(false)
        singleMarkerOption.isFlat = true
        singleMarkerOption.position(
            LatLng(
                mapContentInfo.latitude ?: 0.0,
                mapContentInfo.longitude ?: 0.0
            )
        )
        // The snippet holds the bizId, which keeps these markers apart from frames marked
        // "border".
        singleMarkerOption.snippet(bizId)
        if (isIcon) {
            // The icon's top edge sits at the position, so it hangs below the point and is drawn
            // under the main marker (zIndex 1 versus 2).
            singleMarkerOption.anchor(0.5f, 0f)
            singleMarkerOption.zIndex(1f)
        } else {
            singleMarkerOption.zIndex(2f)
            if (mapContentInfo.bizPoiInfo?.bizType == TYPE_RED_PACKET) {
                singleMarkerOption.anchor(0.5f, 0.5f)
            } else {
                // Anchor v 1.1 lifts the bubble so its bottom sits a tenth of its height above the
                // point. Red packets are centred on the point instead.
                singleMarkerOption.anchor(0.5f, 1.1f)
            }
        }
        val type = mapContentInfo.getMarkerType(isIcon)
        return Pair(singleMarkerOption, MarkerInfo(type, mapContentInfo))
    }

    /**
     * 生成的Icon，缓存逻辑在此
     * @param mapContent 实体
     * @param state 状态
     * @param isIcon 是否是图标
     * @return 生成的MarkerViewIcon
     */
    private fun createDescriptor(
        mapContent: MapContentInfo,
        state: MarkerState,
        isIcon: Boolean
    ): BitmapDescriptor? {
        val bizId = mapContent.bizId ?: return null
        val type = mapContent.getMarkerType(isIcon)
        val cacheId = mapContent.getCacheId(isIcon)
        // An empty type means no view applies, so no descriptor is built.
        if (type.isEmpty()) return null
        val cacheKey = getCacheKey(cacheId, state)
        // A cache hit returns the stored loaded bitmap at once.
        var descriptor = bitmapCache[cacheKey]
        if (descriptor == null) {
            val view = findMatchView(type)
            if (view != null) {
                val marker = view as ICustomMarker
                // When the view's network image loads, this rebinds with the bitmap, renders,
                // caches under cacheKey, and sets the result on the bizId's current iconMarker for
                // icons or mainMarker otherwise. Only this callback fills bitmapCache here.
                marker.netImageLoadFinished = { bitmap, _ ->
                    marker.bindData(mapContent, bitmap, state == MarkerState.SELECTED)
                    val loadedDescriptor = BitmapDescriptorFactory.fromBitmap(view.toBitmap())
                    bitmapCache.put(cacheKey, loadedDescriptor)
                    markerCache[bizId]?.apply {
                        // 图标和主体处理不同
                        if (isIcon) {
                            iconMarker?.setIcon(loadedDescriptor)
                        } else {
                            mainMarker.setIcon(loadedDescriptor)
                        }
                    }
                }
                marker.bindData(mapContent, null, state == MarkerState.SELECTED)
                // The placeholder render, built without a network bitmap, is returned but not
                // cached, so each call renders again until a load has finished.
                descriptor = BitmapDescriptorFactory.fromBitmap(view.toBitmap())
            }
        }
        return descriptor
    }

    /**
     * 根据传递的Type找到不同的Marker样式View
     * @param type 类型
     * @return Marker的View
     */
    private fun findMatchView(type: String): View? {
        return when (type) {
            TYPE_SHOP_ICON -> {
                MerchantIconMarkerView(context)
            }

            TYPE_REGION -> {
                RegionMarkerView(context)
            }

            TYPE_MERCHANT -> {
                MerchantMarkerView(context)
            }

            TYPE_USER_HEAD -> {
                UserHeadMarkerView(context)
            }

            TYPE_CONTENT -> {
                ContentMarkerView(context)
            }

            TYPE_RED_PACKET -> {
                // The same instance is returned every time for red packets.
                redPacketMarkerView
            }

            else -> {
                // Unknown types give null, and createDescriptor then returns null.
                null
            }
        }
    }

    private fun getCacheKey(id: String, state: MarkerState): String {
        // The key is the id, an underscore and the state's string form. removeNotExistMarker
        // builds the same shape by hand from the markerCache key.
        return "${id}_${state}"
    }

    // 根据需要移除的移除不必要的Marker
    private fun removeNotExistMarker(ids: List<String>) {
        val iterator = markerCache.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // An empty id list removes every entry. A key matches <id> or "border_<id>", so
            // "border_<id>" keys stay while <id> is still present.
            val containsId = ids.isNotEmpty() && ids.any { curIds ->
                entry.key == curIds || entry.key == "border_$curIds"
            }
            if (!containsId) {
                // 商家要删除
                val markerType = (entry.value.mainMarker.`object` as? MarkerInfo)?.type
                // For merchants, both state bitmaps keyed by the markerCache key are evicted, so a
                // merchant that returns is rendered fresh.
                if (markerType == TYPE_MERCHANT) {
                    bitmapCache.remove("${entry.key}_${MarkerState.DEFAULT}")
                    bitmapCache.remove("${entry.key}_${MarkerState.SELECTED}")
                }
                // Both markers are destroyed, which takes them off the map. The group is then
                // dropped through the iterator, which ConcurrentHashMap supports during iteration.
                entry.value.mainMarker.destroy()
                entry.value.iconMarker?.destroy()
                iterator.remove()
            }
        }
    }

    /**
     * The budget is one eighth of the maximum heap in KB; a 256 MB heap gives 32768 KB. sizeOf
     * counts each bitmap in KB, so least recently used entries are evicted once the total passes
     * the budget.
     */
    private val bitmapCache: LruCache<String, BitmapDescriptor> = object :
        LruCache<String, BitmapDescriptor>(((Runtime.getRuntime().maxMemory()) / 1024).toInt() / 8) {
        override fun sizeOf(key: String, value: BitmapDescriptor): Int {
            return value.bitmap.byteCount / 1024
        }
    }

    companion object {
        // 用户头像（包含头像、品牌icon等非气泡内容）
        const val TYPE_USER_HEAD = "user_head"
        const val TYPE_SHOP_ICON = "shop_icon"

        // 气泡
        const val TYPE_REGION = "region"  // 行政区域
        const val TYPE_MERCHANT = "merchant"  // 品牌主体
        const val TYPE_CONTENT = "content"  // 消息内容
        const val TYPE_RED_PACKET = "red_packet"  // 红包Item
        /**
         * The wait dataSetChanged applies before processing, which is also the window in which a
         * newer call replaces an older one.
         */
        private const val DEBOUNCE_DELAY_MS = 300L
    }
}
