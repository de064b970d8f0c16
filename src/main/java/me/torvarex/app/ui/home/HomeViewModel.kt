/*
 * Holds the home screen's state in flows and fills them from ApiService calls, each started
 * through asResult(viewModelScope) and handled in onSuccess, onError or onLoading blocks. Map data
 * arrives in two steps. getMapContent or getMapContentV2 loads viewport markers into
 * mapPoiContent, then fetchPoiDetail caches one entry per bizId in poiDetailsState, which
 * likeOrCancel and clearPoiDetailsData later change. Cached category tags are decoded in init, so
 * the UI has them without waiting for the network. One-off results such as red packets and NFT
 * details go out through SharedFlows, while lists and the current tab live in StateFlows that keep
 * their last value.
 */
package me.torvarex.app.ui.home

import androidx.lifecycle.viewModelScope
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.torvarex.app.api.ApiService
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AssetsOrderBean
import me.torvarex.app.network.entity.ClaimRedPacket
import me.torvarex.app.network.entity.HomeAdBean
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.network.entity.MapPoiCategory
import me.torvarex.app.network.entity.NftGoodsDetails
import me.torvarex.app.network.entity.RedPacketInfo
import me.torvarex.app.network.entity.ShowConfig
import me.torvarex.app.network.entity.Society
import me.torvarex.app.ui.base.ApiResult
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.ui.home.components.HomeTab
import me.torvarex.app.ui.home.poi.PoiDetailUiState
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.MsgManager
import me.torvarex.im.ChatUIKitClient

@HiltViewModel
class HomeViewModel @Inject constructor(private val apiService: ApiService, private val msgManager: MsgManager) :
    BaseViewModel() {
    /**
     * Shared by getMapContent and getMapContentV2: it holds the Job returned by collect, so the
     * next call of either one can cancel a request that is still running.
     */
    var poiRequestJob: Job? = null

    //导航分类
    val mapPoiCategory = MutableStateFlow<List<MapPoiCategory>>(emptyList())

    //导航广告
    val homeAdBannerData = MutableStateFlow<List<HomeAdBean>>(emptyList())

    //地图Poi数据
    val mapPoiContent = MutableStateFlow<List<MapContentInfo>>(emptyList())

    //marker弹窗数据
    val sheetDataList = MutableStateFlow<List<MapContentInfo>>(emptyList())

    //待支付Nft订单数据
    val pendingNftData = MutableStateFlow<Pair<AssetsOrderBean.AssetsOrderInfo?, Int>?>(null)

    //当前导航Tab
    val currentTabFlow = MutableStateFlow(HomeTab.MAP)

    //红包信息
    val redPacketInfo = MutableSharedFlow<RedPacketInfo>()

    //领取红包结果
    val claimRedPacketResult = MutableSharedFlow<ClaimRedPacket?>()


    // 记录上次弹窗时的订单数量，用于节流
    var lastShowPendingNftDialogCount = -1


    //Nft 商品详情
    val nftDetailFlow = MutableSharedFlow<Pair<NftGoodsDetails?, Society?>>()

    // 记录BottomSheet拖拽百分比
    val sheetOffsetFraction = MutableStateFlow(0f)

    // 缓存所有 POI 的详情状态
    // Key: BizId, Value: State
    val poiDetailsState = MutableStateFlow<Map<String, PoiDetailUiState>>(emptyMap())

    /**
     * Reads the same key that getHomeKinds requests from the server; only a non-empty cached
     * string is decoded, otherwise mapPoiCategory keeps its empty initial list.
     */
    init {
        // 1. 读取本地缓存的分类
        val memCategory = KVUtils.getString("MAP_INDEX_TOP_TAGS", "")
        // 2. 如果有缓存，直接同步解析发给 UI
        if (memCategory.isNotEmpty()) {
            decodeCategory(memCategory)
        }
    }

    /**
     * 获取首页顶部分类Tag
     */
    fun getHomeKinds() {
        apiService.getConfigByKey("MAP_INDEX_TOP_TAGS").asResult(viewModelScope).collect {
            onSuccess {
                // The success value is handed to a HomeKindsCollector built around this view
                // model; failures are not handled here.
                HomeKindsCollector(this@HomeViewModel)(it)
            }
        }
    }

    /**
     * Replaces mapPoiCategory with the parsed list instead of merging, so each call fully defines
     * the tags shown.
     */
    internal fun decodeCategory(json: String) {
        // getListType builds the parameterized List<MapPoiCategory> type; a raw List type would
        // lose the element type to erasure, and Gson would then produce maps instead of
        // MapPoiCategory objects.
        val list = GsonUtils.fromJson<List<MapPoiCategory>>(json, GsonUtils.getListType(MapPoiCategory::class.java))
        mapPoiCategory.update {
            list
        }
    }

    /**
     * 广告位key - HOMEPAGE_AD
     */
    fun fetchAdBanner() {
        // Only success is handled, so a failed request leaves homeAdBannerData unchanged by this
        // method.
        apiService.getConfigByKey("HOMEPAGE_AD").asResult(viewModelScope).collect {
            onSuccess {
                applyAdBannerConfig(it)
            }
        }
    }

    /**
     * 拉取nft权益icon数据
     */
    fun fetchNftAssetsConfig() {
        apiService.getConfigByKey("USER_CENTER_NAV").asResult(viewModelScope).collect {
            onSuccess {
                applyNftAssetsConfig(it)
            }
        }
    }

    /**
     * 待支付订单
     */
    fun fetchAssetsOrder() {
        apiService.fetchAssetsOrderPage()
            .asResult(viewModelScope)
            .collect {
                // A null response body returns early, so applyAssetsOrder only ever receives
                // non-null data.
                onSuccess { response ->
                    applyAssetsOrder(response ?: return@onSuccess)
                }
            }
    }

    /**
     * 获取当前用户信息
     */
    fun getUserInfo(onUserKnown: () -> Unit = {}) {
        apiService.getCurrentUserInfo(mapOf())
            .asResult(viewModelScope)
            .collect {
                // onUserKnown runs only on success and after the user info is saved; on failure it
                // is never called.
                onSuccess {
                    KVUtils.saveUserInfo(it)
                    onUserKnown()
                }
            }
    }

    /** 获取导航页面Poi数据 -> 通过当前地图可视区域范围
     * 查询地图内容点
     */
    fun getMapContent(minLatLng: LatLng, maxLatLng: LatLng, zoomLevel: Float, bizType: String, bizId: String, categoryList: List<String>) {
        // Cancelling an active earlier request stops its collection, so results for an older
        // viewport cannot reach mapPoiContent after the map has moved.
        poiRequestJob?.apply {
            if (isActive) cancel()
        }
        // The visible area is sent as a bounding box, e.g. corners (30.1, 120.0) and (30.3, 120.4)
        // give minLatitude 30.1, minLongitude 120.0, maxLatitude 30.3, maxLongitude 120.4.
        val params = mapOf(
            "minLongitude" to minLatLng.longitude,
            "minLatitude" to minLatLng.latitude,
            "maxLongitude" to maxLatLng.longitude,
            "maxLatitude" to maxLatLng.latitude,
            "zoomLevel" to zoomLevel,
            "bizType" to bizType,
            "categoryList" to categoryList,
            "bizId" to bizId,
        )
        poiRequestJob = apiService.getMapContent(params).asResult(viewModelScope).collect {
            onSuccess {
                mapPoiContent.emit(it)
            }
            // Errors are ignored, so a failed request keeps the previous markers on the map.
            onError { _, _ ->
            }
        }
    }


    /**
     * 查询地图内容点 version V2 -> 通过地图中心点
     */
    fun getMapContentV2(
        center: LatLng,
        zoomLevel: Float,
        bizType: String,
        bizId: String,
        categoryList: List<String>,
    ) {
        poiRequestJob?.apply {
            if (isActive) cancel()
        }
        // Unlike getMapContent, only the center point and zoomLevel describe the area.
        val params = mapOf(
            "longitude" to center.longitude,
            "latitude" to center.latitude,
            "zoomLevel" to zoomLevel,
            "bizType" to bizType,
            "categoryList" to categoryList,
            "bizId" to bizId,
        )
        // Stored in the same poiRequestJob, so a V2 call also cancels a pending V1 request and the
        // reverse.
        poiRequestJob = apiService.getMapContentV2(params).asResult(viewModelScope).collect {
            onSuccess {
                mapPoiContent.emit(it)
            }
            onError { _, _ ->
            }
        }
    }


    /**
     * 获取红包基本信息
     * [code] 红包instanceCode
     */
    fun getRedPacketInfo(code: String) {
        val params = mapOf("ttUserId" to "", "instanceCode" to code)
        // Loading is bound to loadingState for this request; errors are ignored.
        apiService.getRedPacketInfo(params)
            .asResult(viewModelScope)
            .bindLoading(loadingState)
            .collect {
                onSuccess {
                    // redPacketInfo has no replay, so emit waits until current subscribers take
                    // the value and drops it if none are collecting; a separate launch keeps this
                    // handler from waiting on slow collectors.
                    viewModelScope.launch {
                        redPacketInfo.emit(it)
                    }
                }
                onError { _, _ ->
                }
            }

    }

    /**
     * 领取红包
     * &nbsp;instanceCode - 红包实例唯一号
     */
    fun claimRedPacket(code: String) {
        val params = mapOf("instanceCode" to code)
        // Unlike getRedPacketInfo, no loading state is bound here.
        apiService.claimRedPacket(params).asResult(viewModelScope)
            .collect {
                onSuccess {
                    viewModelScope.launch {
                        claimRedPacketResult.emit(it)
                    }
                }
                // Failures pass their code and message to emitClaimRedPacketError.
                onError { code, message ->
                    emitClaimRedPacketError(code, message)
                }
            }
    }

    /**
     * 获取Nft详情
     */
    fun fetchNftDetail(code: String) {
        val params = mapOf("goodsCode" to code)
        apiService.getNftDetail(params).asResult(viewModelScope).collect {
            onSuccess {
                viewModelScope.launch {
                    // Goods and society come from one response and are emitted together, and
                    // either side of the Pair may be null.
                    nftDetailFlow.emit(Pair(it.goods, it.society))
                }
            }
        }
    }

    /**
     * 拉取显示配置信息
     * [ShowConfig]
     */
    fun fetchShowConfig() {
        apiService.getConfigByClientVersion().asResult(viewModelScope).collect {
            onSuccess {
                // The config text is parsed into ShowConfig and written back as JSON before
                // saving, so the stored copy holds only what ShowConfig maps, not the raw server
                // text.
                val json = it.configContent
                val typ = object : TypeToken<ShowConfig>() {}.type
                val typeList = Gson().fromJson<ShowConfig>(json, typ)
                KVUtils.saveShowConfig(GsonUtils.toJson(typeList))
            }
        }
    }

    /** 关注
     * @params(bizCode) 用户ID
     * @params(bizSource) 来源 user:用户ID关注
     * */
    suspend fun followUser(
        userKey: String,
        showLoading: Boolean = true
    ): Boolean {
        val folloParams = mapOf(
            "bizCode" to userKey,
            "bizSource" to "user"
        )
        // Returns true only when awaitResult yields ApiResult.Success; any other result gives
        // false. Loading is bound only when showLoading is true.
        return apiService.followUser(folloParams)
            .asResult(viewModelScope)
            .apply { if (showLoading) bindLoading(loadingState) }
            .awaitResult() is ApiResult.Success
    }

    /**
     * 获取绑定后消息相关数据
     * - 未登录IM时获取IM Token
     * - 否则获取系统消息未读数
     */

    fun fetchIMTokenIfNeed() {
        // Exactly one branch runs per call: without a chat login a token is requested, otherwise
        // only the unread system message count is refreshed.
        if (!ChatUIKitClient.isLoggedIn()) {
            msgManager.fetchIMToken()
        } else {
            msgManager.fetchUnReadSystemMsgCount()
        }
    }


    /**
     * 获取地点详情 (Poi)
     */
    fun fetchPoiDetail(
        bizId: String,
        bizType: String,
        bizCategory: String,
        bizCode: String,
        longitude: Double,
        latitude: Double
    ) {
        val current = poiDetailsState.value[bizId]
        // Only a cached Success stops the request. Loading and Error entries fall through, so
        // errors are retried and a call made while one is loading starts another request.
        if (current is PoiDetailUiState.Success) return

        val params = mapOf(
            "bizType" to bizType,
            "bizCategory" to bizCategory,
            "bizCode" to bizCode,
            "longitude" to longitude,
            "latitude" to latitude,
        )
        apiService.fetchPoiDetail(params).asResult(viewModelScope).collect {
            onLoading { updatePoiDetailsState(bizId, PoiDetailUiState.Loading) }
            onSuccess {
                // A null body returns early, so the entry keeps its earlier state, such as Loading
                // from onLoading.
                showPoiDetailSuccess(bizId, it ?: return@onSuccess)
            }
            onError { _, message ->
                val msg = message ?: "加载失败"
                // A missing server message falls back to the default text, so Error always carries
                // a string.
                updatePoiDetailsState(bizId, PoiDetailUiState.Error(msg))
            }
        }
    }

    internal fun updatePoiDetailsState(bizId: String, newState: PoiDetailUiState) {
        // Builds a new map instead of changing the old one. StateFlow emits only when the new
        // value is not equal to the old, and update may rerun this lambda if another thread
        // changed the value meanwhile, so the copy must start from prev.
        poiDetailsState.update { prev ->
            prev.toMutableMap().apply {
                put(bizId, newState)
            }
        }
    }

    /**
     * 点赞或取消点赞
     */
    fun likeOrCancel(bizId: String, id: String) {
        val userKey = KVUtils.getUserInfo()?.userKey ?: ""
        val params = mapOf(
            "contentId" to id,
            "userKey" to userKey
        )

        // 获取当前点赞状态
        val currentState = poiDetailsState.value[bizId] as? PoiDetailUiState.Success
        // The state is read once before the request, and the toggle below is applied to this
        // snapshot, not to whatever the entry holds when the response arrives. Missing like data
        // counts as not liked with 0 likes.
        val oldIsLike = currentState?.data?.contentInfo?.isLike ?: false
        val oldLikeCount = currentState?.data?.contentInfo?.likeCount ?: 0

        apiService.likeOrCancel(params).asResult(viewModelScope)
            .collect(true) {
                onSuccess { isSuccess ->
                    if (isSuccess == false)  return@onSuccess // 接口层面失败
                    // If the entry was not Success at call time, the server call still goes out
                    // but local state is left alone.
                    if (currentState == null) return@onSuccess
                    // 成功后切换点赞状态并同步计数
                    val newLikeCount = if (oldIsLike) oldLikeCount - 1 else oldLikeCount + 1
                    // Example: liked with 5 likes becomes not liked with 4; not liked with 0
                    // becomes liked with 1.
                    updatePoiDetailsState(bizId, currentState.copyLikeStatus(
                        isLike = !oldIsLike,
                        likeCount = newLikeCount
                    ))
                }
                // Errors leave the like status and count unchanged.
                onError { _, _ ->
                }
            }
    }

    /**
     * 更新关注状态 (全局广播)
     * @param bizId 目标业务ID
     * @param userKey 目标用户ID
     */
    fun updateFollowState(bizId: String, userKey: String) {
        sheetDataList.update { list ->
            list.map { poi ->
                val isTarget = poi.bizPoiInfo?.userInfo?.userKey == userKey
                // Cards are matched by the owner's userKey; a card with a null userKey never
                // equals the non-null parameter.
                if (isTarget) {
                    // 只有当卡片的ID 和 刚才关注的ID 一模一样时，它才能显示"已关注"
                    val shouldShowFollowed = poi.bizId == bizId

                    // Every card of the user gets followStatus 2, but isCompleted is true only on
                    // the card with the followed bizId. Example: user U on cards A and B, followed
                    // from A: A gets true, B gets false. The null-safe copies leave a null
                    // bizPoiInfo or userInfo null.
                    poi.copy(
                        bizPoiInfo = poi.bizPoiInfo?.copy(
                            userInfo = poi.bizPoiInfo?.userInfo?.copy(
                                followStatus = 2,
                                // 只有 ID 匹配时才设为 true
                                isCompleted = shouldShowFollowed
                            )
                        )
                    )
                } else {
                    // Unmatched cards are returned as the same objects, so only changed entries
                    // become new instances.
                    poi
                }
            }
        }

        // 更新地图标记点 (mapPoiContent)，按 userKey 匹配
        mapPoiContent.update { list ->
            list.map { poi ->
                val poiUserKey = poi.bizPoiInfo?.userInfo?.userKey
                // Map markers get only followStatus 2. Their isCompleted is left as it was.
                if (poiUserKey == userKey) {
                    poi.copy(
                        bizPoiInfo = poi.bizPoiInfo?.copy(
                            userInfo = poi.bizPoiInfo?.userInfo?.copy(
                                followStatus = 2
                            )
                        )
                    )
                } else {
                    poi
                }
            }
        }
    }

    /**
     * 清空 POI 详情缓存和弹窗数据
     */
    fun clearPoiDetailsData() {
            // Both caches are cleared together, so the next fetchPoiDetail for any bizId goes to
            // the network again.
            poiDetailsState.update {
                emptyMap()
            }
            sheetDataList.update {
            emptyList()
        }
    }




}
