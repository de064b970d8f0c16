/*
 * Shows a vertically paged feed of events over a blurred backdrop taken from the settled item's
 * first media, with separate loading and retry views. The activity builds an EventPlazaActions
 * whose callbacks either call the view model (fetchEvents, likeOrCancel) or open web pages built
 * with UrlBuilder. EventPlazaScreen reads eventPlazaStateFlow and picks the loading, error or
 * content view from its flags. It also calls loadMore when the pager settles near the end of the
 * list. The status bar, title, icon and action text colours follow the same loading and error
 * flags.
 */
package me.torvarex.app.ui.eventplaza

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.Keep
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.utils.UrlBuilder
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.blankj.utilcode.util.BarUtils
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.CommonRetry
import me.torvarex.app.ui.eventplaza.components.EventPlazaItem

@Keep
@AndroidEntryPoint
class EventPlazaActivity : Hilt_EventPlazaActivity<EventPlazaViewModel>() {

    /**
     * Scoped to the activity's ViewModelStore, so the hiltViewModel() default in EventPlazaScreen,
     * called from setContent here, resolves to this same instance and the callbacks change the
     * state the screen reads.
     */
    override val mViewModel: EventPlazaViewModel by viewModels()

    /**
     * Retry and loadMore both call fetchEvents; the screen tells them apart only by when it
     * invokes each one.
     */
    override fun initContentView() {
        setContent {
            // joinEvent opens the web detail page with the code, pageType ACTIVITY and the
            // poster's user key as parameters, and onMyEventClick opens a fixed web path.
            EventPlazaScreen(actions = EventPlazaActions(
                back = {
                    finish()
                },
                retry = {
                    mViewModel.fetchEvents()
                },
                loadMore = {
                    mViewModel.fetchEvents()
                },
                onMyEventClick = {
                    Navigators.with<WebNav>(this@EventPlazaActivity).create()
                        .web(UrlBuilder.dynamic().path( "/subPackages/ld-customer-content/pages/activity/index").build())
                },
                joinEvent = { code, userKey ->
                    Navigators.with<WebNav>(this@EventPlazaActivity).create()
                        .web(UrlBuilder.dynamic().path("/subPackages/ld-customer-content/pages/dynamicDetails/activeContentV2")
                            .addParams( mapOf("code" to code, "pageType" to "ACTIVITY", "postUserkey" to userKey))
                            .build())
                },
                onLikeClick = {
                    mViewModel.likeOrCancel(it)
                }
            ))
        }
    }

}

/**
 * Renders whatever the view model's state holds; every navigation and data request goes back to
 * the caller through actions.
 */
@Composable
fun EventPlazaScreen(
    actions: EventPlazaActions,
    model: EventPlazaViewModel = hiltViewModel()
) {
    // The flow is collected only while the lifecycle is at least STARTED, so updates are read only
    // while the screen is visible.
    val state = model.eventPlazaStateFlow.collectAsStateWithLifecycle()
    // The page count is read lazily from the current list, so appended items become new pages
    // without recreating the pager state.
    val pagerState = rememberPagerState(pageCount = { state.value.dataList.size })
    val activity = LocalActivity.current
    // Light status bar mode is on only while loading, and the effect re-runs each time isLoading
    // changes.
    LaunchedEffect(state.value.isLoading) {
        activity?.let {
            BarUtils.setStatusBarLightMode(it, state.value.isLoading)
        }
    }
    // Request the next page once the pager settles three items before the end
    LaunchedEffect(pagerState.settledPage) {
        // Keyed only on settledPage, this check runs when the user settles on a page, not when the
        // list grows. With 10 items, settling on page 7 calls loadMore. A list shorter than 3
        // gives a negative target that no page can match.
        if (pagerState.settledPage == state.value.dataList.size - 3 && !state.value.isLoadingMore && state.value.canLoadMore) {
            actions.loadMore.invoke()
        }
    }

    // Black while loading or in error, white over the content's dark overlay. The icon colour and
    // the action text use the same rule.
    val titleColor = when {
        state.value.isLoading || state.value.isError -> colorResource(R.color.color_000000)
        else -> colorResource(R.color.color_FFFFFF)
    }
    val iconColor = when {
        state.value.isLoading || state.value.isError -> colorResource(R.color.color_000000)
        else -> colorResource(R.color.color_FFFFFF)
    }
    // The title bar container is transparent, and the pager is offset by the top padding that
    // AppScreen reports.
    AppScreen(
        title = "活动广场",
        showAction = true,
        navigationRes = R.mipmap.ic_back_home_btn,
        navigationIconColor = iconColor,
        titleContainerColor = Color.Transparent,
        actionContent = {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentWidth()
                    .padding(start = 12.dp)
                    .noRippleClick { actions.onMyEventClick.invoke() },
                contentAlignment = Alignment.Center
            ) {
                val myEventsColor = when {
                    state.value.isLoading || state.value.isError -> colorResource(R.color.color_000000)
                    else -> colorResource(R.color.color_FFFFFF)
                }
                Text(text = "我的活动", color = myEventsColor, fontSize = 14.sp)
            }
        },
        onBackClick = actions.back
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Loading takes priority over error, and the content shows only when both flags are
            // false.
            when {
                state.value.isLoading -> CommonLoadingContent()
                state.value.isError -> CommonRetry {
                    actions.retry.invoke()
                }
                else -> {
                    // This is null when no item sits at the settled page or it has no media, and
                    // the backdrop then gets an empty string.
                    val firstMediaPath =
                        state.value.dataList.getOrNull(pagerState.settledPage)?.mediaRes?.firstOrNull()?.path
                    // The backdrop cross-fades only when the settled page's image path changes,
                    // not during a swipe, because it follows settledPage rather than currentPage.
                    Crossfade(targetState = firstMediaPath) {
                        ComposableSingletons_EventPlazaActivityKt.blurredBackdrop(it ?: "")
                    }
                    // A black tinted layer drawn over the blurred image, beneath the pager.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                color = colorResource(R.color.color_000000_60))
                    )
                    // The column is drawn last, so the pager sits above both the backdrop and the
                    // overlay in the Box.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The pager starts below the top bar's padding, while the backdrop and
                        // overlay fill the whole Box.
                        VerticalPager(
                            state = pagerState,
                            modifier = Modifier
                                .padding(top = paddingValues.calculateTopPadding())
                                .fillMaxWidth()
                        ) { page ->
                            val content = state.value.dataList[page]
                            // Forwards like taps with the item code, and detail taps with the code
                            // and user key, to the matching actions.
                            EventPlazaItem(
                                content,
                                onLike = { code -> actions.onLikeClick.invoke(code) },
                                onShare = {

                                },
                                openDetail = { code, userKey ->
                                    actions.joinEvent.invoke(code, userKey)
                                }
                            )
                        }
                    }
                }

            }
        }
    }

}
