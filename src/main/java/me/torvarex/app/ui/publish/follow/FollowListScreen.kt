/*
 * Shows the current user's followed accounts as a paged list and hands back the chosen account's
 * key and nickname through onSelected. The data comes from PublishViewModel: followUserListState
 * carries the list and the isLoading, hasMore and isLoadingMore flags, and fetchFollowUser is the
 * only call that asks for data. One fetch runs when the screen enters composition. A scroll
 * watcher then calls fetchFollowUser again each time the last list row comes into view, but only
 * while more pages remain and no page is already loading.
 */
package me.torvarex.app.ui.publish.follow

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.LoadingMore
import me.torvarex.app.ui.common.components.NoMoreData
import me.torvarex.app.ui.publish.PublishViewModel

/**
 * onBackClick goes to the app bar. onSelected receives (userKey, nickName), and a null field
 * arrives as an empty string.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FollowListScreen(
    viewModel: PublishViewModel = hiltViewModel(),
    onBackClick: () -> Unit,
    onSelected: (String, String) -> Unit
) {
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.fetchFollowUser()
    }
    // Collection pauses while the lifecycle is below STARTED, so updates made in the background
    // appear only when the screen resumes.
    val followUserState by viewModel.followUserListState.collectAsStateWithLifecycle()

    val listState = rememberLazyListState()
    // Load the next page once the last item becomes visible
    LaunchedEffect(listState) {
        // Scrolling and item changes replace layoutInfo, so this flow emits on every such change.
        snapshotFlow { listState.layoutInfo }
            .map { info ->
                val last = info.visibleItemsInfo.lastOrNull()
                // The last row counts footer items too. With 20 users and a LoadingMore footer,
                // totalItemsCount is 21, so the check passes only when index 20 is visible.
                last != null && last.index == info.totalItemsCount - 1
            }
            .distinctUntilChanged()
            .filter { it }
            .collect {
                // followUserState is read through its State delegate here, so the flags are
                // current when the flow emits. Because of distinctUntilChanged above, a reach that
                // this guard skips does not fire again until the last row leaves view and returns.
                if (followUserState.userList.isNotEmpty() && followUserState.hasMore && !followUserState.isLoadingMore) {
                    viewModel.fetchFollowUser()
                }
            }
    }
    // The content lambda's parameter is the scaffold padding from AppScreen.
    AppScreen(
        onBackClick = onBackClick,
        title = "@TA",
        containerColor = colorResource(R.color.color_FFFFFF)
    ) {
        // Only the top inset is applied, and the list has no bottom padding either.
        Box(
            modifier = Modifier
                .padding(top = it.calculateTopPadding())
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // isLoading takes priority, so an empty list shows the empty-state image only after
            // loading has finished.
            if (followUserState.isLoading) {
                CommonLoadingContent()
            } else if (followUserState.userList.isEmpty()) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painterResource(R.mipmap.ic_no_data), contentDescription = "",
                        Modifier.size(160.dp)
                    )
                    SpacerV(12.dp)
                    Text(
                        "暂无数据",
                        color = colorResource(R.color.color_555555), fontSize = 15.sp
                    )
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(
                    start = 16.dp,
                    top = 19.dp,
                    end = 16.dp
                )) {
                    val userList = followUserState.userList
                    // Rows fall back to their index as the key when userKey is null. Two users
                    // with the same non-null userKey would give duplicate keys, which LazyColumn
                    // rejects at runtime.
                    itemsIndexed(userList, key = { index, item ->
                        item.userKey ?: index
                    }) { _, data ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(end = 12.dp)
                                .noRippleClick {
                                    // Null key or nickname becomes an empty string, so the
                                    // callback never receives null.
                                    onSelected(data.userKey ?: "", data.nickName ?: "")
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AsyncImage(
                                model = data.avatar,
                                contentDescription = "",
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                            SpacerH(12.dp)
                            Text(
                                text = data.nickName ?: "",
                                color = colorResource(R.color.color_000000), fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                        // The 0.5 dp divider sits centred in a 24 dp box, which gives the gap
                        // between rows.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            HorizontalDivider(
                                modifier = Modifier.fillMaxWidth(),
                                thickness = 0.5.dp, color = colorResource(R.color.color_ECECEC)
                            )
                        }
                    }
                    // This footer row increases totalItemsCount, which moves the last-item check
                    // above onto the spinner.
                    if (followUserState.isLoadingMore) {
                        item {
                            LoadingMore()
                        }
                    }
                    // Both footers can show at once when isLoadingMore is true and hasMore is
                    // false.
                    if (!followUserState.hasMore) {
                        item {
                            NoMoreData()
                        }
                    }
                }
            }
        }
    }
}
