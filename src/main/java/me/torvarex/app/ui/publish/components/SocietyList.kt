/*
 * Shows a paged list of the societies the user has joined, and the row layout used for each one.
 * SocietyListContent reads all of its list state from the joinedSocietyListState of
 * LinkSocietyStateHolder and asks the holder for pages in two cases: once when first composed with
 * no data, and again whenever LazyLoadMore fires onLoadMore. Each entry is drawn by
 * LinkSocietyItem with a cover, an optional creator badge, the name, the location and the online
 * count. The chosen SocietyDetailBean goes back to the caller through onItemClick.
 */
package me.torvarex.app.ui.publish.components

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatToReadableCount
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.LazyLoadMore
import me.torvarex.app.ui.common.components.defaultPlaceHolder
import me.torvarex.app.ui.dialog.LinkSocietyStateHolder

@Composable
fun SocietyListContent(
    stateHolder: LinkSocietyStateHolder,
    onItemClick: (SocietyDetailBean) -> Unit
) {
    // The same list state is passed to LazyLoadMore and to LazyColumn, so load-more reacts to the
    // scroll position of this exact list.
    val state = rememberLazyListState()
    // The guard stops a second request while one is running. It also stops paging for good once
    // the holder reports canLoadMore as false.
    state.LazyLoadMore(onLoadMore = {
        if (!stateHolder.joinedSocietyListState.isLoading && stateHolder.joinedSocietyListState.canLoadMore) {
            stateHolder.fetchJoinedSocietyListBean()
        }
    })

    // Keyed on Unit, so this runs once each time the screen enters composition. The empty check
    // skips the first fetch when the holder still has data from earlier.
    LaunchedEffect(Unit) {
        if (stateHolder.joinedSocietyListState.data.isEmpty()) {
            stateHolder.fetchJoinedSocietyListBean()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // While isLoading is true, LoadingView takes the place of every row, so rows that are
        // already loaded are hidden during that fetch. The empty message can only appear once
        // loading has finished with no data.
        if (stateHolder.joinedSocietyListState.isLoading) {
            item { LoadingView() }
        } else {
            val list = stateHolder.joinedSocietyListState.data
            if (list.isEmpty()) {
                item { EmptyView("您还没有加入任何选题") }
            } else {
                // No key is given, so each row's identity follows its index in the current data
                // list.
                items(list.size) { index ->
                    val bean = list[index]
                    // With showLinkBtn false, this row draws neither the link button nor the
                    // divider, so a tap on the row itself picks the society.
                    Box(Modifier.noRippleClick { onItemClick(bean) }) { LinkSocietyItem(bean, false, onItemClick) }
                }
            }
        }


        // This sits outside the isLoading branch, so the load-more indicator is added after the
        // rows whenever isLoadingMore is set.
        if (stateHolder.joinedSocietyListState.isLoadingMore) {
            item { LoadingMoreView() }
        }
    }
}

@Composable
fun LinkSocietyItem(data: SocietyDetailBean, showLinkBtn: Boolean = true, onItemClick: ((SocietyDetailBean) -> Unit)? = null) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 头像
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(8.dp))
            ) {
                AsyncImage(
                    model = data.coverImage,
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    placeholder = defaultPlaceHolder(),
                    contentScale = ContentScale.Crop
                )
                // isCreator is compared with true, so null counts as not the creator. The 26x12
                // badge sits at the cover's bottom-end corner with only its top-start corner
                // rounded.
                if(data.isCreator == true) {
                    Box(
                        modifier = Modifier
                            .size(26.dp, 12.dp)
                            .clip(RoundedCornerShape(topStart = 8.dp))
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color(0xFFA5FFB4),
                                        Color(0xFFA6FFFF),
                                        Color(0xFFD7CAFF)
                                    )
                                )
                            )
                            .align(Alignment.BottomEnd),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "我的",
                            color = colorResource(R.color.color_000000),
                            fontSize = 9.sp,
                            fontFamily = FontFamily(Font(R.font.youshebiaotihei))
                        )
                    }
                }
            }

            SpacerH(8.dp)

            // weight(1f) gives this column all the width left between the cover and the button.
            // SpaceBetween puts the name at the top of the 56dp row and the location line at the
            // bottom.
            Column(modifier = Modifier
                .fillMaxHeight()
                .weight(1f), verticalArrangement = Arrangement.SpaceBetween) {
                Text(
                    data.societyName ?: "",
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(R.mipmap.ic_square_location),
                        contentDescription = "",
                        modifier = Modifier.size(12.dp)
                    )
                    SpacerH(2.dp)
                    Text(
                        data.cityName + "/" + data.areaName,
                        color = colorResource(R.color.color_333333),
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    SpacerH(16.dp)
                    Image(
                        painter = painterResource(R.mipmap.ic_square_online),
                        contentDescription = "",
                        modifier = Modifier.size(12.dp)
                    )
                    SpacerH(4.dp)
                    // A null memberCount shows as "0". weight(1f) lets this text fill the rest of
                    // the line after the location.
                    Text(
                        (data.memberCount?.formatToReadableCount() ?: "0") + "人在线",
                        modifier = Modifier.weight(1f),
                        color = colorResource(R.color.color_333333),
                        fontSize = 12.sp,
                    )
                }
            }
            if (showLinkBtn) {
                // A tap here passes the row's bean to onItemClick. When no callback was given, the
                // tap does nothing.
                CommonConfirmBtn(
                    modifier = Modifier.size(60.dp, 32.dp),
                    content = "关联",
                    onClick = { onItemClick?.invoke(data) },
                    fontSize = 14.sp
                )
            }
        }

        // The divider appears only together with the button. Rows built by SocietyListContent pass
        // false, so they rely on the list's 16dp spacing to stay apart.
        if (showLinkBtn) {
            SpacerV(12.dp)
            HorizontalDivider(
                Modifier.fillMaxWidth(),
                thickness = 0.5.dp,
                color = colorResource(R.color.color_ECECEC)
            )
        }

    }
}

@Preview
@Composable
private fun LinkSocietyItemPreview() {
    // isCreator is true so the preview shows the badge. No areaName is set here.
    LinkSocietyItem(SocietyDetailBean(
        cityName = "深圳市",
        memberCount = "56",
        provinceName = "广东省",
        societyName = "示例社团",
        isCreator = true
    ), onItemClick = {})
}
