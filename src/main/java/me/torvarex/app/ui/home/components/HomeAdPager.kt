/*
 * Shows a small square carousel of ad icons that advances itself every five seconds and reports
 * taps as a route name and parameter. With two or more ads, the pager gets an effectively
 * unbounded page count. Each page index is folded back into the list with modulo, so the pager
 * content and the indicator dots map any page number onto the same ad. The auto-advance timer
 * restarts after each drag because the effect is keyed on the drag state.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.HomeAdBean

@Composable
fun HomeAdPager(
    adList: PersistentList<HomeAdBean>,
    onAdClick: (routeName: String, routeParameter: String) -> Unit,
) {
    // Enable infinite loop if list has more than 1 item
    val shouldLoop = adList.size > 1
    // With one ad the pager holds a single page, and with an empty list it holds zero pages, so
    // nothing is drawn.
    val pageCount = if (shouldLoop) Int.MAX_VALUE else adList.size
    
    val pagerState = rememberPagerState(
        pageCount = { pageCount }
    )

    // This is true while the user drags the pager. Because the LaunchedEffect below is keyed on
    // it, starting a drag cancels the running loop, and releasing starts a fresh 5-second wait.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()

    // Auto play effect
    LaunchedEffect(isDragged, shouldLoop) {
        if (!isDragged && shouldLoop) {
            delay(5.seconds) // Wait 5s before auto-scrolling
            while (true) {
                // Steps forward one page from the current one. For example, with three ads, page 7
                // goes to page 8, which shows ad 8 % 3 = 2.
                pagerState.animateScrollToPage(
                    page = pagerState.currentPage + 1,
                )
                delay(5.seconds)
            }
        }
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .size(64.dp),
        ) { page ->
            // Use modulo to get the real index
            val realIndex = if (adList.isNotEmpty()) page % adList.size else 0
            // getOrNull guards the lookup, so an index without an ad leaves that page blank
            // instead of throwing.
            val ad = adList.getOrNull(realIndex)
            
            if (ad != null) {
                AsyncImage(
                    model = ad.icon,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .noRippleClick {
                            val routeName = ad.routeName
                            // Tapping an ad with no route name does nothing, and a missing route
                            // parameter is passed as an empty string.
                            if (!routeName.isNullOrBlank()) {
                                onAdClick(routeName, ad.routeParameter ?: "")
                            }
                        },
                    contentScale = ContentScale.Crop,
                )
            }
        }

        // Page indicator dots - only show if more than 1 page
        if (shouldLoop) {
            SpacerV(8.dp)
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(adList.size) { index ->
                    // For infinite loop, we compare index with current real index
                    val realCurrentPage = pagerState.settledPage % adList.size
                    val isSelected = index == realCurrentPage

                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = Color.Black.copy(alpha = if (isSelected) 1f else 0.3f),
                                shape = CircleShape
                            )
                    )
                }
            }
        }
    }
}
