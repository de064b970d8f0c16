/*
 * Emits the children of one event plaza card into a ConstraintLayoutScope and repeats the setup a
 * ConstraintLayout content block performs, so the file-wide suppression lets it reach
 * ConstraintLayout members that are not public, such as CompositionSource and scope.reset. Each
 * call to invoke first marks the shared tracker and composition source, then clears the scope and
 * creates five fresh refs. It then places the media pager, the page indicator, the like bubbles,
 * the like and share column and the event info column. After the composition is applied, it sends
 * the start state on the shared channel.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package me.torvarex.app.ui.eventplaza.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import coil3.compose.AsyncImage
import kotlinx.coroutines.channels.Channel
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.network.entity.EventPlazaBean
import me.torvarex.app.ui.common.components.BubbleEmitter

/**
 * Content of the event plaza item's constraint layout: media pager, page indicator,
 * like bubbles, like/share actions and the event info block.
 */
internal class EventPlazaConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<Any>,
    private val end: MutableState<Any>,
    private val pagerState: PagerState,
    private val data: EventPlazaBean.EventPlazaContent,
    private val onLike: (EventPlazaBean.EventPlazaContent) -> Unit,
    private val onShare: () -> Unit
) {

    @Composable
    operator fun invoke() {
        // Writing the tracker on every composition records that the content composed again.
        // Whether readers are notified depends on the equality policy the state was created with.
        contentTracker.value = Unit
        // Only an Unknown source is switched to Content, so a source that was already set is left
        // as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clearing the scope first lets this pass start from no refs and no constraints before the
        // five refs below are created.
        scope.reset()
        val (pagerRef, mediaIndicatorRef, infoColumnRef, actionColumnRef, bubbleRef) =
            scope.createRefs()
        // The pager fills the whole layout and is clipped to 16dp corners, and its page count
        // comes from pagerState.
        HorizontalPager(
            state = pagerState,
            modifier = with(scope) { Modifier.fillMaxSize().constrainAs(pagerRef) {
            } }.clip(shape = RoundedCornerShape(16.dp))
        ) {

        }
        // settledPage changes only once a swipe has settled, so the highlighted dot does not jump
        // while a page is being dragged.
        EventPlazaMediaIndicator(
            modifier = with(scope) { Modifier.constrainAs(mediaIndicatorRef) {

            } },
            count = pagerState.pageCount,
            selectedIndex = pagerState.settledPage
        )
        // The bubble area is fixed at 65 by 140dp.
        BubbleEmitter(
            modifier = with(scope) {
                // A null likeUser list becomes an empty list, and a null avatar becomes an empty
                // string, so the URL list always has one entry per like user. For example, three
                // users with one null avatar give three entries, one of them empty.
                Modifier
                    .width(65.dp)
                    .height(140.dp)
                    .constrainAs(bubbleRef) {

            } },
            imageUrls = data.likeUser?.map { it.avatar ?: "" } ?: emptyList(),
        )
        Column(
            modifier = with(scope) { Modifier.constrainAs(actionColumnRef) {

            } },
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Tapping the icon or the count passes the whole data item to onLike, not just an id,
            // so the caller decides what the new like state is.
            Column(
                modifier = Modifier.noRippleClick(click = { onLike(data) }),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Only isLike == 1 shows the selected icon; null, 0 or any other value falls
                // through to the normal icon.
                Image(
                    painter = painterResource(
                        if (data.isLike == 1) {
                            R.mipmap.ic_activity_square_like_selected
                        } else {
                            R.mipmap.ic_activity_square_like_normal
                        }
                    ),
                    contentDescription = "",
                    modifier = Modifier.size(34.dp)
                )
                // A missing like count is shown as "0" rather than as blank text.
                Text(
                    text = data.likeCount ?: "0",
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 12.sp
                )
            }
            AnimatedVisibility (
                visible = false,
                modifier = Modifier.wrapContentSize()
            ) {
                onShare()
            }
        }
        Column(
            modifier = with(scope) { Modifier.constrainAs(infoColumnRef) {

            } },
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A corner size of 50 percent turns the 36dp square avatar into a circle.
                AsyncImage(
                    model = data.avatar,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(shape = RoundedCornerShape(50)),
                    contentDescription = "",
                )
                SpacerH(10.dp)
                // The nickname is held to one line and ends in an ellipsis when it is too long.
                Text(
                    text = data.nickName ?: "",
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Text(
                text = data.title ?: "",
                color = colorResource(R.color.color_FFFFFF),
                fontSize = 24.sp,
                fontWeight = FontWeight(500),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Each missing end of the range becomes empty, so the separator always shows. A known
            // start with a null end shows "start - ", and both null show " - ".
            Text(
                text = "${data.activity?.startTimeFormat ?: ""} - ${data.activity?.endTimeFormat ?: ""}",
                color = colorResource(R.color.color_FFFFFF_50),
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The location chip sits on a translucent grey background with 6dp corners, and the
            // padding is applied after the background so the colour extends under it.
            Row(
                modifier = Modifier
                    .background(
                        color = Color(0xFF888888).copy(alpha = 0.4F),
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_activity_square_location),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
                SpacerH(2.dp)
                // A null address leaves the chip showing only the location icon.
                Text(
                    text = data.address ?: "",
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        // SideEffect runs after every successful composition. trySend does not suspend, and its
        // result is not checked, so a full or closed channel simply drops the start state.
        SideEffect {
            channel.trySend(start)
        }
    }
}
