/*
 * Runs the home screen: a map of points of interest, a bottom sheet with their details, and
 * Compose strips for tabs, categories, messages, ads and AI chat. When a camera move finishes, the
 * map is reverse-geocoded for the area label and new POI data is requested. The view model's
 * mapPoiContent is then redrawn as markers by MapMarkerUtils. Tapping a marker selects it, copies
 * the loaded POIs into sheetDataList and opens the sheet, whose state gates the other flows: POI
 * requests and the return of the map controls happen only while the sheet is hidden. The shared
 * flags isControlsVisible, isUserGesture and myLocationLatLng are read and written by the map
 * callbacks, the sheet callback and the animation coroutine.
 */
package me.torvarex.app.ui.home.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.load
import coil3.request.crossfade
import coil3.request.transformations
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.commit451.coiltransformations.BlurTransformation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.hjq.permissions.permission.PermissionLists
import com.therouter.router.sendPendingNavigator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.bus.observeEventCore
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.observe
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.databinding.ActivityHomeBinding
import me.torvarex.app.deeplink.LinkOpener
import me.torvarex.app.location.LocationManager
import me.torvarex.app.navigation.ChatNav
import me.torvarex.app.navigation.EventNav
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.PublishNav
import me.torvarex.app.navigation.SocietyNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.param.PublishParam
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.network.entity.MapPoiCategory
import me.torvarex.app.network.entity.RedPacketInfo
import me.torvarex.app.ui.dialog.CommonConfirmDialog
import me.torvarex.app.ui.dialog.FreeNftDialog
import me.torvarex.app.ui.dialog.PendingNftDialog
import me.torvarex.app.ui.dialog.PoiSheetGuideDialog
import me.torvarex.app.ui.dialog.RedPacketDialog
import me.torvarex.app.ui.home.HomeViewModel
import me.torvarex.app.ui.home.components.AiChatContainer
import me.torvarex.app.ui.home.components.HomeAdPager
import me.torvarex.app.ui.home.components.HomeBottomNav
import me.torvarex.app.ui.home.components.HomeMessage
import me.torvarex.app.ui.home.components.HomeTab
import me.torvarex.app.ui.home.components.HomeTabRow
import me.torvarex.app.ui.home.components.MapPoiCategoryRow
import me.torvarex.app.ui.home.poi.components.PoiBottomSheetContent
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.MapMarkerUtils
import me.torvarex.app.utils.MarkerInfo
import me.torvarex.app.utils.MsgManager
import me.torvarex.app.utils.PermissionHelper
import me.torvarex.app.utils.PublishSuccessHelper
import me.torvarex.app.utils.UrlBuilder
import me.torvarex.app.utils.setSingleClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * Registers itself as the marker-click, camera, my-location and geocode listener, so the map and
 * geocoder report straight into the override methods below.
 */
@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity<HomeViewModel>(), AMap.OnMarkerClickListener,
    AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMyLocationChangeListener {
    /**
     * Time in epoch milliseconds of the last "press again to exit" toast. It starts at 0, so the
     * first back press always counts as a first press.
     */
    private var backPressedTime: Long = 0

    /**
     * Inflated lazily on first access. initContentView touches it first, and every later binding
     * use reads this same instance.
     */
    private val binding: ActivityHomeBinding by lazy { ActivityHomeBinding.inflate(layoutInflater) }

    override fun initContentView() {
        setContentView(binding.root)
    }

    /**
     * Its onCreate, onResume, onPause, onDestroy and onSaveInstanceState are forwarded by hand
     * from the matching activity callbacks.
     */
    private lateinit var mapView: TextureMapView
    private val tvArea: TextView by lazy { binding.tvArea }

    internal lateinit var aMap: AMap
    private lateinit var geocodeSearch: GeocodeSearch
    /**
     * Created in initView. Its currentSelectedId flow decides which POI the sheet shows, and its
     * isMoveCausedByMarkerChanged flag stops a refetch after moves it triggered itself.
     */
    private var markerUtils: MapMarkerUtils? = null
    private lateinit var poiSheetBehavior: BottomSheetBehavior<View>
    /**
     * Zoom of the last finished camera move. The marker visible rect is recalculated only when a
     * new move ends at a different zoom.
     */
    var lastCameraLevel = 0f
    /**
     * True while the map controls sit at the motionLayout start state. It is flipped only inside
     * showOrHideAnimation, and only while the sheet is hidden.
     */
    private var isControlsVisible: Boolean = true
    /**
     * True only between a touch MOVE and the next DOWN, UP or CANCEL, so programmatic camera
     * animations do not hide the controls in onCameraChange.
     */
    private var isUserGesture: Boolean = false
    /**
     * Stays null until the first successful location fix. That first fix recenters the camera, and
     * later fixes only update this value.
     */
    private var myLocationLatLng: LatLng? = null
    /**
     * Holds the dialog currently shown, so a newer pending order dismisses it before showing its
     * own dialog.
     */
    private var pendingNftDialog: PendingNftDialog? = null
    /**
     * Category picked in the category row. Its poiType and poiCategoryList filter POI requests,
     * with empty values when nothing is picked.
     */
    internal var selectedTpe: MapPoiCategory? = null
    /**
     * Kept so claim results can be passed to the open dialog. The dismiss listener sets it back to
     * null.
     */
    internal var redPacketDialog: RedPacketDialog? = null

    @Inject
    lateinit var msgManager: MsgManager

    @Inject
    lateinit var publishSuccessHelper: PublishSuccessHelper

    public override val mViewModel: HomeViewModel by viewModels()

    /**
     * aMap and markerUtils are assigned before the setup calls because every setup step and
     * listener below uses them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mapView = binding.map
        aMap = mapView.map
        mapView.onCreate(savedInstanceState)
        markerUtils = MapMarkerUtils(this@HomeActivity, aMap)
        setupMapUI()
        setupMapListeners()
        initGeocodeSearch()
        initTabContainer()
        initCategoryRow()
        initUploadComposeView()
        initMessageComposeView()
        initAiChat()
        initAdBanner()
        setupBottomSheet()
        // The location prompt shows only while permission is missing. enableMyLocation hides it
        // once permission is granted.
        binding.requestLocationGroup.isVisible = !PermissionHelper.isLocationGranted(this@HomeActivity)
        binding.requestLocationBtn.setSingleClickListener { permissionCheck() }
        binding.publishDynamicIv.setSingleClickListener {
            hideShadowLayout()
            // Uses the last location the flow emitted, if any. With no location yet, the POI name,
            // latitude and longitude in the publish parameters stay null.
            val location = LocationManager.locationFlow.replayCache.firstOrNull()
            val param = PublishParam(
                location?.poiName,
                null,
                null,
                location?.latitude?.toString(),
                location?.longitude?.toString(),
                null,
                null,
                null
            )
            // Started for a result with PUBLISH_REQUEST_CODE, so the publish screen's outcome
            // comes back to this activity.
            NavTask(PublishNav::class.java).context(this@HomeActivity).forResult(PUBLISH_REQUEST_CODE).create()
                .normal(param)
        }
        binding.publishRedbagIv.setSingleClickListener {
            hideShadowLayout()
            Navigators.with<WebNav>(this@HomeActivity).create()
                .web(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-user/pages/redpacket/sendH5")
                        .build()
                )
        }
        binding.ldHomeActiveIv.setSingleClickListener {
            Navigators.with<EventNav>(this@HomeActivity).create().plaza()
        }
        binding.ivLocal.setSingleClickListener {
            // Recenters at zoom 14 only when a fix exists. permissionCheck still runs, so a user
            // without permission gets the prompt instead.
            myLocationLatLng?.let { aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(it, 14f)) }
            permissionCheck()
        }
        binding.publishCloseIv.setSingleClickListener { hideShadowLayout() }
        binding.shadowLayout.setSingleClickListener { hideShadowLayout() }
        binding.checkShopList.setSingleClickListener {
            Navigators.with<WebNav>(this@HomeActivity).create()
                .web(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-ec/pages/shopList/index")
                        .build()
                )
        }
        // Back presses from the system and from the bottom nav both go to the same state machine
        // in backPressedHandler.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backPressedHandler()
            }
        })
        mViewModel.getHomeKinds()
        // The free NFT is offered once the user is known.
        mViewModel.getUserInfo { needShowFreeNft() }
        // 延迟
        MainScope().launch {
            // One second after start, and only if the screen is still resumed, location permission
            // is asked for unless the stored flag is_denied_location is true.
            delay(1.seconds)
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                val isDeniedLocation = KVUtils.getBoolean("is_denied_location", false)
                if (!isDeniedLocation) {
                    permissionCheck()
                }
            }
        }

    }

    /**
     * The LaunchedEffect runs initSelectedCategory again each time the category list changes. A
     * tap stores the category and requests POIs for the screen centre, for example pixel (540,
     * 1170) on a 1080x2340 screen, converted to a map coordinate at the current zoom.
     */
    private fun initCategoryRow() {
        binding.categoryRow.setContent {
            val mapPoiCategory = mViewModel.mapPoiCategory.collectAsStateWithLifecycle()
            LaunchedEffect(mapPoiCategory.value) {
                initSelectedCategory(mapPoiCategory)
            }
            MapPoiCategoryRow(mapPoiCategory.value) { category ->
                selectedTpe = category
                val point = Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2)
                fetchPoiData(aMap.projection.fromScreenLocation(point), aMap.cameraPosition.zoom)
            }
        }
    }

    /**
     * Each press moves one step: expanded sheet → collapsed, collapsed → hidden, then a toast. A
     * second press within EXIT_INTERVAL of that toast exits the app.
     */
    private fun backPressedHandler() {
        when {
            // Case 1:  Sheet 完全展开 → 收起到 collapsed
            isSheetExpanded() -> {
                showSheetToCollapsed()
            }

            // Case 2: Sheet 半折叠（collapsed）→ 完全隐藏(hidden)
            isSheetCollapsed() -> {
                hideSheet()
            }

            // Case 3: 第 1 次按退出键：提示并启动计时器
            System.currentTimeMillis() - backPressedTime > EXIT_INTERVAL -> {
                singleToast("再按一次退出程序")
                backPressedTime = System.currentTimeMillis()
            }

            // Case 4: 第 2 次按退出键：退出程序
            else -> {
                AppUtils.exitApp()
            }
        }
    }

    /**
     * Nothing is composed while the banner list is empty. A tapped banner hands its route name and
     * parameter to LinkOpener.
     */
    private fun initAdBanner() {
        binding.ad.setContent {
            val homeAdBannerDataState = mViewModel.homeAdBannerData.collectAsStateWithLifecycle()
            if (homeAdBannerDataState.value.isNotEmpty()) {
                HomeAdPager(homeAdBannerDataState.value.toPersistentList()) { routeName, routeParam ->
                    LinkOpener.openLink(this@HomeActivity, routeName, routeParam)
                }
            }
        }
    }

    private fun initAiChat() {
        binding.aiChatContainer.setContent {
            AiChatContainer {
                Navigators.with<ChatNav>(this).create().aiChat()
            }
        }
    }

    private fun initTabContainer() {
        binding.tabContainer.setContent {
            // The check runs before the update, so it compares against the old tab: tapping MAP
            // while already on MAP opens the publish shadow layout instead of switching tabs.
            HomeTabRow(onTabClick = { tab ->
                if (mViewModel.currentTabFlow.value == tab && tab == HomeTab.MAP) {
                    showShadowLayout()
                }
                mViewModel.currentTabFlow.update { tab }
            })
        }
        binding.navHost.setContent {
            HomeBottomNav(
                onBackPressed = {
                    backPressedHandler()
                })
        }
    }

    /**
     * The sheet peeks at 60% of the screen height (2340 px → 1404 px), can grow to full height,
     * and starts hidden.
     */
    private fun setupBottomSheet() {
        poiSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetContainer)
        poiSheetBehavior.maxHeight = ScreenUtils.getScreenHeight()
        poiSheetBehavior.peekHeight = (ScreenUtils.getScreenHeight() * 0.60f).toInt()
        poiSheetBehavior.isHideable = true
        poiSheetBehavior.state = STATE_HIDDEN
        poiSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Map zoom gestures work only while the sheet is hidden. Reaching hidden also
                // clears the details and deselects the marker through closeBottomSheet.
                aMap.uiSettings.isZoomGesturesEnabled = newState == STATE_HIDDEN
                if (newState == STATE_HIDDEN) {
                    closeBottomSheet()
                }
                if (newState == STATE_EXPANDED) {
                    // Dragging is turned off once the sheet is fully expanded.
                    // showSheetToCollapsed turns it back on.
                    poiSheetBehavior.isDraggable = false
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The offset goes negative between collapsed and hidden, so it is clamped to 0..1
                // before being shared with the Compose content.
                mViewModel.sheetOffsetFraction.value = slideOffset.coerceIn(0f, 1f)
            }

        })
        binding.bottomSheetContainer.setContent {
            val sheetOffsetFraction = mViewModel.sheetOffsetFraction.collectAsStateWithLifecycle()
            val poiDataStateFlow = mViewModel.sheetDataList.collectAsStateWithLifecycle()
            // Falls back to a flow of "" when markerUtils is null, so no item matches.
            val currentSelectedIdState = (markerUtils?.currentSelectedId ?: MutableStateFlow("")).collectAsStateWithLifecycle()
            // Finds the selected marker's bizId in the sheet list. If it is missing (-1), the
            // sheet composes nothing.
            val currentIndex = poiDataStateFlow.value.indexOfFirst { it.bizId == currentSelectedIdState.value }
            // 数据就绪且选中项存在时才显示
            if (poiDataStateFlow.value.isNotEmpty() && currentIndex != -1) {
                PoiBottomSheetContent(
                    poiDataStateFlow.value,
                    currentIndex,
                    { markerUtils?.selectMarker(poiDataStateFlow.value.getOrNull(it)?.bizId ?: "") },
                    onWebOpen = { showSheetToExpanded() },
                    onWebClose = { showSheetToCollapsed() },
                    offsetFraction = { sheetOffsetFraction.value.toFloat() }
                )
            }
        }
    }

    /**
     * The persisted flag is set before the delayed show, so the guide appears at most once per
     * install even if the screen goes away within the 300 ms delay.
     */
    private fun showSheetGuideIfNeed() {
        if (!KVUtils.getBoolean("poi_sheet_show", false)) {
            // 显示引导动画
            KVUtils.putBoolean("poi_sheet_show", true)
            launch {
                delay(300)
                PoiSheetGuideDialog(this@HomeActivity).showPopupWindow()
            }
        }
    }

    /**
     * 权限检测
     */
    private fun permissionCheck() {
        // With permission already granted, location starts at once. Otherwise it starts from the
        // permission callback.
        if (PermissionHelper.isLocationGranted(this)) {
            enableMyLocation()
        } else {
            PermissionHelper.requestRuntimePermission(
                this@HomeActivity,
                PermissionLists.getAccessFineLocationPermission()
            ) { enableMyLocation() }
        }
    }

    /**
     * Called when the sheet reaches hidden. It clears the POI details, deselects every marker with
     * "", and brings the controls back without the 800 ms delay.
     */
    private fun closeBottomSheet() {
        mViewModel.clearPoiDetailsData()
        markerUtils?.selectMarker("")
        if (!isControlsVisible) {
            showOrHideAnimation(true)
        }
    }

    /**
     * Hides the controls, then fills the sheet from the POIs already loaded instead of making a
     * new request. The sheet opens to collapsed only if it was hidden, so a sheet that is already
     * open keeps its state.
     */
    private fun openDetails(latLng: LatLng, code: String?, merchantCode: String?, userKey: String?) {
        if (isControlsVisible) {
            showOrHideAnimation()
        }

        // 过滤掉 红包
        val poiContent = mViewModel.mapPoiContent.value
        // Drops entries that have no bizPoiInfo and red-packet entries, because red packets open
        // their own dialog.
        val filterSet = poiContent.filter { it.bizPoiInfo != null && it.bizPoiInfo?.bizType != "red_packet" }
        mViewModel.sheetDataList.value = filterSet
        if (isSheetHidden()) {
            showSheetToCollapsed()
        }
    }

    private fun isSheetHidden(): Boolean = poiSheetBehavior.state == STATE_HIDDEN

    private fun isSheetExpanded(): Boolean = poiSheetBehavior.state == STATE_EXPANDED

    private fun isSheetCollapsed(): Boolean = poiSheetBehavior.state == STATE_COLLAPSED

    private fun showSheetToCollapsed() {
        // Expanded state disables dragging, so it is turned back on before collapsing.
        poiSheetBehavior.isDraggable = true
        poiSheetBehavior.state = STATE_COLLAPSED
        showSheetGuideIfNeed()
    }

    private fun showSheetToExpanded() {
        poiSheetBehavior.state = STATE_EXPANDED
    }

    private fun hideSheet() {
        poiSheetBehavior.state = STATE_HIDDEN
    }


    /**
     * Takes a screenshot of the map after each camera move and loads a blurred copy into
     * blurImageView. A null screenshot leaves the previous image in place.
     */
    private fun initBlurEffect() {
        mapView.map.getMapScreenShot(object : AMap.OnMapScreenShotListener {
            override fun onMapScreenShot(screenshot: Bitmap?) {
                if (screenshot == null) return
                binding.blurImageView.load(screenshot) {
                    crossfade(false)
                    transformations(
                        BlurTransformation(
                            context = this@HomeActivity,
                            radius = 10f,
                            sampling = 5f
                        )
                    )
                }
            }

            // Left empty; only the single-argument overload above updates the image.
            override fun onMapScreenShot(screenshot: Bitmap?, status: Int) {}
        })
    }

    private fun setupMapListeners() {
        aMap.setOnMarkerClickListener(this)
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMyLocationChangeListener(this)
        aMap.setOnMapTouchListener { event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    isUserGesture = false
                }

                MotionEvent.ACTION_MOVE -> {
                    // Dragging the map closes a collapsed sheet, which also clears the selection.
                    // An expanded sheet stays open.
                    if (isSheetCollapsed()) {
                        hideSheet()
                    }
                    isUserGesture = true
                }
            }
        }
    }

    /**
     * Zoom is limited to 4..17 and starts at 14. Rotation and tilt are off, so camera moves change
     * only position and zoom.
     */
    private fun setupMapUI() {
        setupCustomMapStyle()
        aMap.minZoomLevel = 4f
        aMap.maxZoomLevel = 17f
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f))
        aMap.uiSettings.apply {
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isScaleControlsEnabled = true
            isZoomGesturesEnabled = true
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isMyLocationButtonEnabled = false
        }
    }

    /**
     * Called from several places, including every onResume with permission granted, so it rebuilds
     * the style and starts LocationManager again each time. The interval is 10 s = 10000 ms and
     * the icon is 54 dp square, centred on the fix.
     */
    private fun enableMyLocation() {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(10.seconds.inWholeMilliseconds)
        // With this no-centre type, the first camera recenter is done in onMyLocationChange
        // instead.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromBitmap(
                ImageUtils.getBitmap(R.mipmap.ld_local_arrow, SizeUtils.dp2px(54f), SizeUtils.dp2px(54f))
            )
        )
        myLocationStyle.anchor(0.5f, 0.5f)
        myLocationStyle.radiusFillColor(getColor(R.color.map_radius_color))
        myLocationStyle.strokeColor(android.graphics.Color.TRANSPARENT)
        aMap.myLocationStyle = myLocationStyle
        aMap.isMyLocationEnabled = true
        binding.requestLocationGroup.isVisible = false
        LocationManager.startLocation()
    }

    /**
     * Both style files are read fully from assets into byte arrays before being applied. A missing
     * asset throws from assets.open.
     */
    private fun setupCustomMapStyle() {
        val customMapStyleOptions = CustomMapStyleOptions()
            .setEnable(true)
            .setStyleData(assets.open("map_style/style.data").use { it.readBytes() })
            .setStyleExtraData(assets.open("map_style/style_extra.data").use { it.readBytes() })
        aMap.setCustomMapStyle(customMapStyleOptions)
    }

    private fun initGeocodeSearch() {
        geocodeSearch = GeocodeSearch(this).apply {
            setOnGeocodeSearchListener(this@HomeActivity)
        }
    }

    /**
     * Returns early if already visible. The animation is posted so shadowView has its measured
     * height: it starts translated down by that height and springs up to 0 with no bounce.
     */
    fun showShadowLayout() {
        if (binding.shadowLayout.isVisible) return
        binding.shadowLayout.isVisible = true
        binding.shadowView.post {
            // 初始值为整个 shadowView 的高度
            binding.shadowView.translationY = binding.shadowView.height.toFloat()
            // 弹簧动画：translationY 从整个高度 → 0
            val yAnim = SpringAnimation(binding.shadowView, SpringAnimation.TRANSLATION_Y, 0f)
            val spring = SpringForce(0f).apply {
                dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
                stiffness = SpringForce.STIFFNESS_LOW
            }
            yAnim.spring = spring
            yAnim.start()
        }
    }

    private fun initUploadComposeView() {
        binding.uploadStateView.setContent {
            HomeActivityUploadStatus()
        }
    }

    private fun initMessageComposeView() {
        (binding.message.parent as? ViewGroup)?.clipChildren = false
        binding.message.setContent {
            val unreadCount by msgManager.unreadMessageCountFlow.collectAsStateWithLifecycle()
            HomeMessage(unreadCount) {
                Navigators.with<WebNav>(this@HomeActivity).create()
                    .web(
                        UrlBuilder.dynamic()
                            .path("/subPackages/ld-customer-content/pages/msgList/index")
                            .build()
                    )
                // System messages are marked read right after the message list page is opened.
                msgManager.markSystemMsgAsRead()
            }
        }
    }

    /**
     * Runs only while the layout is visible. shadowView springs down by its own height, and the
     * backdrop fades with it.
     */
    private fun hideShadowLayout() {
        if (binding.shadowLayout.isVisible) {
            // 设置初始背景 alpha
            binding.shadowLayout.alpha = 0.7f
            // 动画：View 向下消失
            binding.shadowView.post {
                val yAnim = SpringAnimation(binding.shadowView, SpringAnimation.TRANSLATION_Y, binding.shadowView.height.toFloat())
                val spring = SpringForce(binding.shadowView.height.toFloat()).apply {
                    dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
                    stiffness = SpringForce.STIFFNESS_LOW
                }
                yAnim.spring = spring
                yAnim.addUpdateListener { _, value, _ ->
                    val fraction = value / binding.shadowView.height
                    // 背景 alpha 从 0.7 → 0
                    binding.shadowLayout.alpha = 0.7f * (1 - fraction)
                }
                yAnim.addEndListener { _, _, _, _ ->
                    // 动画结束，将整个 layout 隐藏
                    binding.shadowLayout.isVisible = false
                    // 恢复 alpha 方便下次显示
                    binding.shadowLayout.alpha = 1f
                    binding.shadowView.translationY = 0f
                }
                yAnim.start()
            }

        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mapPoiContent.observe(this@HomeActivity) {
            // Each new POI list is redrawn as markers, filtered by the selected category's
            // poiType, or "" with no category.
            markerUtils?.dataSetChanged(it, selectedTpe?.poiType ?: "")
        }
        // Observed from CREATED, so dialogs can be queued while the screen is not resumed. A
        // dialog shows only when the count rises past the last one shown: last 2 and new 3 shows
        // it, while a repeated 3 does not.
        mViewModel.pendingNftData.observe(this@HomeActivity, Lifecycle.State.CREATED) {
            if (it != null) {
                val (order, count) = it
                if (order != null) {
                    if (mViewModel.lastShowPendingNftDialogCount < count) {
                        mViewModel.lastShowPendingNftDialogCount = count
                        pendingNftDialog?.dismiss()
                        pendingNftDialog = PendingNftDialog(this@HomeActivity, order, count) {
                            val type = order.goodsSpecies ?: 0
                            val good = order.goodsType ?: 0
                            val code = order.goodsCode.orEmpty()
                            // A null or 0 goodsSpecies opens beforeNft. Otherwise a goodsType of 1
                            // opens blindBox, and any other value opens SeriesDetails. Each URL
                            // carries the goods code and order number, or "" when missing.
                            val route = when {
                                type == 0 -> "/subPackages/ld-customer-web3/pages/beforeNft/index"

                                good == 1 -> "/subPackages/ld-customer-web3/pages/blindBox/index"
                                else -> "/subPackages/ld-customer-web3/pages/SeriesDetails/index"
                            }
                            val url = UrlBuilder.dynamic().path(route).addParam("code", code).addParam("orderNo", order.orderNo.orEmpty()).build()
                            Navigators.with<WebNav>(this@HomeActivity).create().web(url)
                        }.also {
                            it.showPopupWindow()
                        }
                    }

                }
            }
        }
        // A red packet already in RECEIVE status goes straight to its display page with its
        // instance code. Any other status opens the claim dialog.
        mViewModel.redPacketInfo.observe(this@HomeActivity) { redPacketInfo ->
            if (redPacketInfo.instanceStatus == RedPacketInfo.RedPacketStatus.RECEIVE) {
                Navigators.with<WebNav>(this).create().web(
                    UrlBuilder.dynamic()
                        .path("/subPackages/ld-customer-user/pages/redpacket/show")
                        .addParam("redPacketId", redPacketInfo.instanceCode.orEmpty())
                        .build()
                )
            } else {
                redPacketDialog = RedPacketDialog(this, redPacketInfo) { userKey ->
                    if (redPacketInfo.taskFlag == true && redPacketInfo.followFlag == false) {
                        redPacketDialog?.dismissLoading()
                        CommonConfirmDialog(
                            context = this,
                            title = "请先关注该用户",
                            content = "发布者将红包设置为仅关注后可领取",
                            confirmText = "关注并领取",
                            enableCancel = true
                        ) {
                            launch {
                                claimRedPacketIfFollowed(redPacketInfo, userKey)
                            }
                        }.also {
                            it.showPopupWindow()
                        }
                    } else {
                        mViewModel.claimRedPacket(userKey)
                    }
                }.also {
                    // Clearing the field on dismiss means later claim results are not sent to a
                    // closed dialog.
                    it.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                        override fun onDismiss() {
                            redPacketDialog = null
                        }
                    })
                    it.showPopupWindow()
                }
            }
        }
        mViewModel.claimRedPacketResult.observe(this@HomeActivity) {
            // The result updates the open dialog, if any, and fetchPoiAfterDelay is launched to
            // refresh the markers.
            redPacketDialog?.updateOpenRet(it)
            launch { fetchPoiAfterDelay() }
        }
        // Both the goods details and the society must be present. If either is null, no dialog is
        // shown.
        mViewModel.nftDetailFlow.observe(this@HomeActivity) { (nftGoodsDetails, society) ->
            FreeNftDialog(this@HomeActivity, nftGoodsDetails ?: return@observe, society ?: return@observe) { societyId, coverImageUrl ->
                Navigators.with<SocietyNav>(this@HomeActivity).create().square(societyId, coverImageUrl)
            }.also {
                it.showPopupWindow()
            }
        }
        // 奖励事件
        observeEventCore(RewardEvent::class.java, null, AppBus.EventMode.ONE_SHOT, Lifecycle.State.STARTED) { event ->
            publishSuccessHelper.showSuccessDialog(event)
        }

    }

    /**
     * Skips the fetch when the stored never_show_free_nft value equals the current user's key.
     * Otherwise it requests the NFT detail for the fixed code, and the answer arrives through
     * nftDetailFlow.
     */
    private fun needShowFreeNft() {
        val freeNftFlag = KVUtils.getString("never_show_free_nft", "")
        val userInfo = KVUtils.getUserInfo()
        if (freeNftFlag != userInfo?.userKey) {
            mViewModel.fetchNftDetail("NG-KT00000000")
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        handleMarkerClick(marker)
        // Returns true to mark the click as handled, so only handleMarkerClick reacts to it.
        return true
    }

    private fun handleMarkerClick(marker: Marker) {
        // Markers without a MarkerInfo object are ignored.
        val markerInfo = marker.`object` as? MarkerInfo ?: return
        val (type, value) = markerInfo
        val merchantCode = value.bizPoiInfo?.merchantInfo?.merchantCode
        val userKey = value.bizPoiInfo?.userInfo?.userKey
        when (type) {
            "shop_icon",
            "merchant",
            "user_head",
            "content" -> {
                // A red packet inside one of these marker types loads the packet instead of
                // opening the sheet. Nothing happens if it has no instance code.
                if (value.bizPoiInfo?.bizType == "red_packet") {
                    value.bizPoiInfo?.redPacketInfo?.instanceCode?.let { mViewModel.getRedPacketInfo(it) }
                } else {
                    // 有单品用单品的
                    val goodsCode = if (value.bizPoiInfo?.merchantInfo?.goods != null) {
                        value.bizPoiInfo?.merchantInfo?.goods?.goodsCode
                    } else {
                        value.bizPoiInfo?.contentInfo?.contentCode ?: value.bizId
                    }
                    markerUtils?.selectMarker(value.bizId ?: "")
                    openDetails(marker.position, goodsCode, merchantCode, userKey)
                }
            }

            "region" -> {
                // A region tap needs both next-level coordinates to be non-null and positive. It
                // requests POIs at that point and animates the camera there at nextLevel, which
                // defaults to 15 when missing.
                val nextLevelLatitude = value.region?.nextLevelLocation?.latitude
                val nextLevelLongitude = value.region?.nextLevelLocation?.longitude

                if (nextLevelLatitude != null && nextLevelLongitude != null) {
                    val nextLevel = value.region?.nextLevel ?: 15
                    if (nextLevelLatitude > 0 && nextLevelLongitude > 0) {
                        fetchPoiData(LatLng(nextLevelLatitude, nextLevelLongitude), nextLevel.toFloat())
                        aMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(LatLng(nextLevelLatitude, nextLevelLongitude), nextLevel.toFloat())
                        )
                    }
                }
            }

            "red_packet" -> {
                // Returns without a request when the packet has no instance code.
                mViewModel.getRedPacketInfo(value.bizPoiInfo?.redPacketInfo?.instanceCode ?: return)
            }
        }
    }

    /**
     * Only moves made by finger hide the controls. Animated moves leave them as they are.
     */
    override fun onCameraChange(cameraPosition: CameraPosition) {
        if (isUserGesture) {
            if (isControlsVisible) {
                showOrHideAnimation()
            }
        }
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
        if (lastCameraLevel != cameraPosition.zoom) {
            // Only a zoom change recalculates the visible rect. A pan at the same zoom skips it.
            markerUtils?.calculateVisibleRect()
        }
        lastCameraLevel = cameraPosition.zoom
        // Controls hidden during the move come back, after showOrHideAnimation's delay, only if
        // the sheet is hidden.
        if (!isControlsVisible && isSheetHidden()) {
            showOrHideAnimation()
        }
        // 获取地址
        val target = cameraPosition.target
        if (target != null) {
            val latLonPoint = LatLonPoint(target.latitude, target.longitude)
            // Reverse-geocodes the camera centre within 200 metres. The answer arrives in
            // onRegeocodeSearched and sets the area label.
            val reGeocodeQuery = RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP)
            geocodeSearch.getFromLocationAsyn(reGeocodeQuery)
        }
        // 请求数据
        if (markerUtils?.isMoveCausedByMarkerChanged == false) {
            val point = Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2)
            fetchPoiData(aMap.projection.fromScreenLocation(point), aMap.cameraPosition.zoom)
        }
        markerUtils?.isMoveCausedByMarkerChanged = false
        initBlurEffect()
    }

    /**
     * Does nothing while the sheet is open, so the list behind the sheet is not replaced. The
     * request carries the selected marker id, or "" when none is selected.
     */
    internal fun fetchPoiData(latLng: LatLng, level: Float) {
        if (!isSheetHidden()) return
        mViewModel.getMapContentV2(latLng, level, selectedTpe?.poiType.orEmpty(), markerUtils?.currentSelectedId?.value.orEmpty(), selectedTpe?.poiCategoryList.orEmpty())
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}

    /**
     * Only successful lookups with an address change the label, and the current zoom picks the
     * level. At zoom 9.0 the first matching range is 4..9, giving the province; 9.5 gives the city
     * and 12.5 the district.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.regeocodeAddress != null) {
                val regeocodeAddress = result.regeocodeAddress
                val cameraPosition = aMap.cameraPosition
                val zoom = cameraPosition.zoom
                tvArea.text = when (zoom) {
                    in 0f..3.99f -> ""
                    in 4f..9f -> regeocodeAddress.province
                    in 9f..12f -> regeocodeAddress.city
                    else -> regeocodeAddress.district
                }
            }
        }
    }

    /**
     * 切换地图控件的显示/隐藏
     *
     * @param withoutDelay 为 true 时显示不延迟
     */
    private fun showOrHideAnimation(withoutDelay: Boolean = false) {
        // Hiding happens at once. Showing waits 800 ms unless withoutDelay is true, then checks
        // the flag again so a show that has already happened is not repeated. The flag flips only
        // while the sheet is hidden; otherwise it keeps its old value.
        launch {
            if (isControlsVisible) {
                // 隐藏动画
                binding.motionLayout.transitionToEnd()
            } else {
                if (!withoutDelay) {
                    delay(800L)
                }
                if (isControlsVisible) return@launch
                if (isSheetHidden()) {
                    // 显示动画
                    binding.motionLayout.transitionToStart()
                }
            }
            // 仅在 Sheet 隐藏时切换状态
            if (isSheetHidden()) {
                isControlsVisible = !isControlsVisible
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The map view gets its resume call first, then the permission state is checked again,
        // because it may have changed while the app was in the background.
        mapView.onResume()
        if (PermissionHelper.isLocationGranted(this@HomeActivity)) {
            enableMyLocation()
        } else {
            binding.requestLocationGroup.isVisible = true
        }
        mViewModel.fetchShowConfig()
        mViewModel.fetchIMTokenIfNeed()
        mViewModel.fetchAdBanner()
        mViewModel.fetchAssetsOrder()
        mViewModel.fetchNftAssetsConfig()
        launch {
            delay(1.seconds)
            // After one second, POIs are fetched here only if a previous request job exists and
            // has finished. With no job yet, the comparison is false and nothing is fetched.
            if (mViewModel.poiRequestJob?.isActive == false) {
                // 没有在发送任务 需要自己手动请求
                fetchPoiData(aMap.cameraPosition.target, aMap.cameraPosition.zoom)
            }
            // Runs any navigation that was queued, after the delayed POI check.
            sendPendingNavigator()
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwarded so the map view pauses together with the activity.
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwarded so the map view releases its resources together with the activity.
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the map view store its own state next to the activity's.
        mapView.onSaveInstanceState(outState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reads the requested tab index, defaulting to MAP. An out-of-range index such as 99 also
        // falls back to MAP.
        val tabIndex = intent.getIntExtra("tabIndex", HomeTab.MAP.ordinal)
        val currentTab = HomeTab.entries.getOrNull(tabIndex) ?: HomeTab.MAP
        mViewModel.currentTabFlow.value = currentTab
        LogUtils.dTag("HomeDebug", "onNewIntent: 111  -- $tabIndex")
    }

    override fun onMyLocationChange(location: Location?) {
        // Only successful fixes (errorCode 0) are used. The first one animates the camera to zoom
        // 14, and later ones only update myLocationLatLng.
        val aMapLocation = location as? AMapLocation ?: return
        if (aMapLocation.errorCode == 0) {
            if (myLocationLatLng == null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(aMapLocation.latitude, aMapLocation.longitude), 14f))
            }
            myLocationLatLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
        }
    }

    companion object {
        /**
         * Request code for the publish screen started from the publish button.
         */
        const val PUBLISH_REQUEST_CODE = 100
    }
}
