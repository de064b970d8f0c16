/*
 * Hosts a vertically paged video feed with a hidden bottom sheet of comments. The activity reads a
 * code from its intent, asks the view model for the first page and sets SocietyVideoScreen as its
 * content, where retry repeats the request with that same code. SocietyVideoScreen collects the
 * feed and comment state flows and builds one SocietyVideoActions of callbacks. It hands that
 * object down through LocalSocietyVideoActions, so the composables inside can like, follow, share,
 * page, navigate and manage comments. Navigation goes through NavTask with URLs built by
 * UrlBuilder, and openDetails and showInputDialog are the shared helpers for detail routing and
 * posting comments.
 */
package me.torvarex.app.ui.society.video

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.blankj.utilcode.util.ClipboardUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.torvarex.app.R
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.navigation.SocietyNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.network.entity.VideoFeedDataBean
import me.torvarex.app.ui.common.components.BoxWithConstraintsCompat
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.CommonRetry
import me.torvarex.app.ui.common.components.CommonTopAppBar
import me.torvarex.app.ui.dialog.CommentInputDialog
import me.torvarex.app.ui.dialog.CommentOperationDialog
import me.torvarex.app.ui.society.video.components.VideoCommentSection
import me.torvarex.app.ui.society.video.components.VideoVerticalPager
import me.torvarex.app.utils.UrlBuilder

/**
 * 视频流页面
 */
@AndroidEntryPoint
class SocietyVideoActivity : Hilt_SocietyVideoActivity<SocietyVideoViewModel>() {

    /**
     * Activity-scoped. SocietyVideoScreen's hiltViewModel() default is composed from setContent
     * here and so resolves against this activity as its owner, which means both refer to the same
     * instance.
     */
    override val mViewModel: SocietyVideoViewModel by viewModels()

    /**
     * Taken from the "code" intent extra, or empty when the extra is missing. It is kept so the
     * retry callback can repeat the first request with the same value.
     */
    private var code = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        code = intent.getStringExtra("code") ?: ""
        mViewModel.fetchVideoFeedData(code)
    }

    override fun initContentView() {
        setContent {
            SocietyVideoScreen(
                onRetry = {
                    mViewModel.fetchVideoFeedData(code)
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清理播放器池，释放所有资源
        AliPlayerPool.clear()
    }

    override fun isStatusBarLight(): Boolean {
        return false
    }
}

/**
 * The default is a SocietyVideoActions built with no arguments, and only readers outside
 * SocietyVideoScreen's provider get it. A static local fits because the provided value is
 * remembered once and never replaced.
 */
val LocalSocietyVideoActions = staticCompositionLocalOf {
    SocietyVideoActions()
}

@Composable
fun SocietyVideoScreen(
    model: SocietyVideoViewModel = hiltViewModel(),
    onRetry: () -> Unit
) {
    val context = LocalContext.current
    val state = model.societyVideoStateFlow.collectAsStateWithLifecycle()
    val commentState = model.commentStateFlow.collectAsStateWithLifecycle()
    // Starts Hidden with a peek height of 0, and skipHiddenState = false keeps Hidden reachable.
    // The sheet therefore appears only through expand() in onCommentClick and leaves through
    // hide() from hideSheet, back or a swipe.
    val scaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberStandardBottomSheetState(
            initialValue = SheetValue.Hidden,
            skipHiddenState = false,
        )
    )
    val scope = rememberCoroutineScope()
    // Remembered with no keys, so the callbacks are built once. They still see current data
    // because they read state.value when they are invoked rather than when they are built.
    val cbs = remember {
        SocietyVideoActions(
            onLikeClick = { code, isOptLike ->
                val data = state.value.dataList.lastOrNull { it.code == code }
                val record = data?.isLike == 1
                val triggerTime = if (!record && isOptLike) System.currentTimeMillis() else 0L
                scope.launch {
                    // record is the like state before the tap, taken from the last item with this
                    // code, and the request toggles it. On success, every item with that code
                    // flips isLike and moves likeCount by one: isLike 0 with likeCount 10 becomes
                    // 1 and 11, and a null likeCount stays null. likeTriggerTimestamp is the tap
                    // time only when an unliked item is liked with isOptLike, otherwise 0.
                    if (model.likeOrDislike(code, record)) {
                        model.societyVideoStateFlow.update {
                            it.copy(
                                dataList = it.dataList.map { item ->
                                    if (item.code == code) item.copy(
                                        isLike = if (record) 0 else 1,
                                        likeCount = item.likeCount?.let { if (record) it - 1 else it + 1 },
                                        likeTriggerTimestamp = triggerTime,
                                    ) else item
                                },
                            )
                        }
                    }
                }
            },
            onFollowUser = { code, userKey ->
                scope.launch {
                    // On success, every feed item by this userKey gets followStatus 2.
                    // followComplete is true only on the item whose code matches the one where
                    // follow was tapped, and false on the others by the same user.
                    if (model.followUser(userKey)) {
                        singleToast("关注成功")
                        model.societyVideoStateFlow.update {
                            it.copy(
                                dataList = it.dataList.map { item ->
                                    if (item.userKey == userKey) item.copy(
                                        followStatus = 2,
                                        followComplete = code == item.code,
                                    ) else item
                                },
                            )
                        }
                    } else {
                        singleToast("关注失败")
                    }
                }
            },
            onShare = { pageCode, pageType, userKey ->
                val url = UrlBuilder.dynamic()
                    .path("/subPackages/ld-customer-content/pages/shareOnly/index")
                    .addParams(
                        mapOf(
                            "code" to pageCode,
                            "pageType" to pageType,
                            "postUserkey" to userKey,
                            "invokeShare" to 1,
                        )
                    )
                    .build()
                NavTask(WebNav::class.java)
                    .context(context)
                    .create()
                    .transparentWeb(url)
            },
            onCommentClick = {
                scope.launch { scaffoldState.bottomSheetState.expand() }
            },
            openDetail = { openDetails(context, it) },
            onHorizontalSwipe = { data ->
                if (data.relationInfo != null) {
                    // Items with relationInfo open their related page. openDetails does nothing
                    // when the first relation has no type or a type it does not handle.
                    openDetails(context, data)
                } else {
                    // Without relationInfo, the society square opens if a society is present,
                    // otherwise the poster's user page keyed by userKey. Missing ids become empty
                    // strings.
                    val society = data.society
                    if (society != null) {
                        NavTask(SocietyNav::class.java).context(context).create()
                            .square(society.id ?: "", society.coverImage ?: "")
                    } else {
                        NavTask(WebNav::class.java).context(context).create()
                            .web(
                                UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/userState/index")
                                    .addParam("userKey", data.userKey ?: "").build()
                            )
                    }
                }
            },
            onSocietyClick = { id, image ->
                NavTask(SocietyNav::class.java)
                    .context(context)
                    .create()
                    .square(id, image)
            },
            onLoadMore = {
                if (!state.value.isLoading && !state.value.isLoadingMore && state.value.hasMore) {
                    // The guard stops a page request while the first load or another page is in
                    // flight, and after hasMore turns false. This call passes no code, unlike
                    // initData and retry.
                    model.fetchVideoFeedData()
                }
            },
            onCommentRefresh = {
                model.refreshComments()
            },
            onCommentLoadMore = {
                model.loadMoreComments()
            },
            onInitComment = { model.initCommentData(it) },
            hideSheet = { scope.launch { scaffoldState.bottomSheetState.hide() } },
            showInput = { contentId, commentBean ->
                showInputDialog(context, contentId, commentBean, scope, model)
            },
            onCommentLikeClick = { id, code, isOptLike ->
                scope.launch {
                    // The callback receives id before code, but the view model takes code first.
                    // isOptLike is passed through unchanged.
                    model.likeOrDislikeComment(
                        code,
                        id,
                        isOptLike,
                    )
                }
            },
            onLoadMoreChildComment = {
                model.fetchMoreChildComment(it)
            },
            onCommentOperation = { commentBean ->
                CommentOperationDialog(context, commentBean) { relation ->
                    when (relation) {
                        // Choices from CommentOperationDialog: 1 opens the input dialog with this
                        // comment as parent, 2 copies its text (empty when contentFormat is
                        // missing), 3 pins it, 4 only shows a toast and 5 deletes it. Other values
                        // are ignored.
                        1 -> {
                            showInputDialog(
                                context,
                                commentBean.contentId,
                                commentBean,
                                scope,
                                model,
                            )
                        }
                        2 -> {
                            val msg = commentBean.contentFormat?.content ?: ""
                            ClipboardUtils.copyText(msg)
                            singleToast("复制成功")
                        }
                        3 -> {
                            model.pinComment(commentBean)
                        }
                        4 -> {
                            singleToast("举报成功")
                        }
                        5 -> {
                            model.deleteComment(commentBean)
                        }
                    }
                }.showPopupWindow()
            }
        )
    }
    // Everything composed inside reads the remembered callbacks from LocalSocietyVideoActions
    // instead of taking them as parameters.
    CompositionLocalProvider(
        LocalSocietyVideoActions provides cbs
    ) {
        BoxWithConstraintsCompat {
            val heightPx = constraints.maxHeight.toFloat()
            // Turns the sheet offset into a video scale: minOffset is the height minus 130, and
            // the offset is floored at 30% of the height before dividing. With heightPx 2000, a
            // hidden sheet at offset 2000 gives 2000 / 1870, clamped to 1, while any offset of 600
            // or less gives 600 / 1870 ≈ 0.32. derivedStateOf recomposes readers only when the
            // result changes.
            val offsetFraction = remember(scaffoldState.bottomSheetState) {
                derivedStateOf {
                    val standard = 130
                    val minOffset = heightPx - standard

                    // requireOffset throws before the sheet has been laid out. Falling back to
                    // heightPx then yields a scale of 1.
                    val rawOffset = try {
                        scaffoldState.bottomSheetState.requireOffset()
                    } catch (e: Exception) {
                        heightPx
                    }

                    // 面板偏移量换算成 0..1 的比例
                    val clampOffset = rawOffset.coerceAtLeast(heightPx * 0.3f)

                    val fraction = (clampOffset / minOffset).coerceIn(0f, 1f)

                    fraction
                }
            }
            val isExpanded = scaffoldState.bottomSheetState.currentValue == SheetValue.Expanded
            // The trailing Unit makes the lambda type () -> Unit, since launch would otherwise
            // make it return a Job.
            val onBack = remember(scope, scaffoldState) {
                {
                    scope.launch {
                        scaffoldState.bottomSheetState.hide()
                    }
                    Unit
                }
            }
            // Back hides the sheet only while it is Expanded; otherwise back is left to the
            // default handling.
            BackHandler(
                enabled = isExpanded,
                onBack = onBack
            )
            // With no peek height and no drag handle, the sheet is either off-screen or open at
            // 70% of the height over the black video area.
            BottomSheetScaffold(
                sheetContent = {
                    VideoCommentSection(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(0.7f),
                        commentState = commentState.value,
                    )
                },
                modifier = Modifier.fillMaxSize(),
                scaffoldState = scaffoldState,
                sheetPeekHeight = 0.dp,
                sheetContainerColor = Color.White,
                sheetDragHandle = null,
                sheetSwipeEnabled = true,
                containerColor = Color.Black,
            ) { paddings ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Loading takes precedence over error, and the pager gets the feed list only
                    // when both flags are false. The top bar below is drawn in every state.
                    if (state.value.isLoading) {
                        CommonLoadingContent("")
                    } else if (state.value.isError) {
                        CommonRetry(
                            modifier = Modifier.fillMaxWidth(),
                            Color.White,
                            Color(0xFFAAFF37),
                            Color.Black,
                            onRetry = onRetry
                        )
                    } else {
                        // videoScale follows the sheet offset continuously, while isSheetShow
                        // changes only once the sheet settles at Expanded.
                        VideoVerticalPager(
                            Modifier.fillMaxSize(),
                            videoScale = offsetFraction.value,
                            isSheetShow = scaffoldState.bottomSheetState.currentValue == SheetValue.Expanded,
                            dataList = state.value.dataList
                        )
                    }
                    // top bar
                    CommonTopAppBar(
                        modifier = Modifier
                            .align(Alignment.TopCenter),
                        title = "",
                        navigationIconColor = Color.White,
                        navigationRes = R.mipmap.ic_common_back,
                        onBackClick = remember(context) { { context.findActivity()?.finish() } }
                    )
                }
            }
        }
    }
}

/**
 * Routes from the first relation entry only. A missing list, entry or type, or a type outside the
 * handled ones, returns without navigating. For NFT_GOODS, a null or 0 species picks beforeNft;
 * otherwise nftGoods type 1 picks blindBox and anything else picks SeriesDetails. Missing codes
 * become empty strings.
 */
private fun openDetails(context: Context, dataBean: VideoFeedDataBean.Data) {
    dataBean.relationInfo?.getOrNull(0)?.let { relation ->
        relation.type?.let { type ->
            val url = when (type) {
                "NFT_GOODS" -> {
                    UrlBuilder.dynamic()
                        .path(
                            if (dataBean.nftGoods?.species
                                    ?: 0 == 0
                            ) {
                                "/subPackages/ld-customer-web3/pages/beforeNft/index"
                            } else {
                                if (dataBean.nftGoods?.type ?: 0 == 1
                                ) "/subPackages/ld-customer-web3/pages/blindBox/index" else "/subPackages/ld-customer-web3/pages/SeriesDetails/index"
                            }
                        )
                        .addParam("code", relation.code ?: "")
                        .build()
                }

                "MERCHANT" -> {
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/storeHome/index")
                        .addParam("merchantCode", relation.code ?: "")
                        .build()
                }

                "SPU_GOODS",
                "DIS_SPU_GOODS" -> {
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-ec/pages/productDetails/index")
                        .addParam("spuCode", relation.code ?: "")
                        .build()
                }

                "ACTIVITY" -> {
                    // This page takes its code from activity.contentCode rather than from the
                    // relation code, and also passes the poster's userKey; either may be null
                    // here.
                    UrlBuilder.dynamic().path("/subPackages/ld-customer-content/pages/dynamicDetails/activeContentV2")
                        .addParams(
                            mapOf(
                                "code" to (dataBean.activity?.contentCode),
                                "pageType" to "ACTIVITY",
                                "postUserkey" to dataBean.userKey,
                            )
                        ).build()
                }

                else -> return
            }
            NavTask(WebNav::class.java).context(context).create().web(url)
        }
    }
}

/**
 * Opens the comment input popup for contentId, optionally with bean as the comment being answered.
 * The result's parent decides whether a top-level comment or a reply is sent.
 */
private fun showInputDialog(
    context: Context,
    contentId: String?,
    bean: SocietyCommentBean?,
    scope: CoroutineScope,
    model: SocietyVideoViewModel,
) {
    CommentInputDialog(
        context,
        contentId,
        bean,
        onFinish = { code, parent, content ->
            scope.launch {
                val isOk = if (parent == null) {
                    model.addComment(code ?: "", content)
                } else {
                    // parentId is the parent's own parentId when it has one, else its id.
                    // toReplyId and toReplyUserKey always name the comment being answered.
                    model.replyComment(
                        contentId = code ?: "",
                        parentId = parent.parentId ?: parent.id ?: "",
                        toReplyId = parent.id ?: "",
                        toReplyUserKey = parent.userKey ?: "",
                        content = content,
                    )
                }
                // Only a successful post reloads the comment list; a failure just shows a toast.
                if (isOk) {
                    singleToast("评论成功")
                    model.refreshComments()
                } else {
                    singleToast("评论失败")
                }
            }
        }
    ).showPopupWindow()
}
