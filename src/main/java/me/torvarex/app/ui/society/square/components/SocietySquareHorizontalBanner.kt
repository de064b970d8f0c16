/*
 * Shows a swipeable, fixed-height banner of images loaded from the given strings, with a page
 * counter drawn over its top-end corner. The pager state drives both numbers in the counter: the
 * current page, turned into a 1-based number, and the total page count. Because of this, the
 * counter follows swipes without keeping any state of its own. Each page crops its image to fill
 * the banner.
 */
package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R

//  圈子广场位置的banner
@Composable
fun SquareHorizontalBanner(bannerHeight: Dp, list: MutableList<String>) {

    // The page count is given as a lambda, so the pager reads list.size when it needs it rather
    // than copying the size once.
    val pagerStateList = rememberPagerState(pageCount = { list.size })
    // Turns the 0-based currentPage into the number shown, e.g. index 0 of 5 shows 1 and index 4
    // shows 5; readers recompose only when this value changes.
    val currentPageIndex by remember { derivedStateOf { pagerStateList.currentPage + 1 } }


    // Children of this Box stack in order, so the counter declared after the pager is drawn on top
    // of it.
    Box {
        HorizontalPager(
            state = pagerStateList, modifier = Modifier
                .fillMaxWidth()
                .height(bannerHeight)
        ) { pageIndex ->
            AsyncImage(
                model = list[pageIndex],
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // 页码
        Box(
            modifier = Modifier
                .padding(top = 12.dp, end = 12.dp)
                .wrapContentSize()
                .align(Alignment.TopEnd)
        ) {
            // This background image alone sets the counter box's size, since the Row below uses
            // matchParentSize.
            Image(
                painter = painterResource(id = R.mipmap.bg_banner_indicator),
                contentDescription = ""
            )

            // matchParentSize gives the Row the image's size without taking part in measuring the
            // Box.
            Row(
                modifier = Modifier.matchParentSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Equal weights split the badge into two halves: the left half holds the current
                // page and the right half the total, e.g. 2 and 5.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "$currentPageIndex",
                        fontSize = 9.sp,
                        color = colorResource(id = R.color.color_FFFFFF)
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // This total comes from the same pageCount lambda, so it equals list.size.
                    Text(
                        text = "${pagerStateList.pageCount}",
                        fontSize = 9.sp,
                        color = colorResource(id = R.color.color_FFFFFF)
                    )
                }
            }
        }

    }

}
