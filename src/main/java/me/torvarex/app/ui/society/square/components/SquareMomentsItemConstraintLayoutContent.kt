/*
 * Emits one square-moments list item into a ConstraintLayout scope: a cover image, an avatar-frame
 * image and a text column, with the frame and column each placed through a constraint block built
 * from the cover ref. Each run touches the shared tracker, marks the composition source as content
 * if still unknown, resets the scope and creates three refs. Constraint blocks and click handlers
 * are wrapped in `remember`, so their instances change only when their keys change. After
 * composition, a SideEffect snapshots the scope's container into a RawConstraintSet. The first
 * snapshot seeds both `start` and `end`, and every later snapshot is pushed into `channel`.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import coil3.compose.AsyncImage
import kotlinx.coroutines.channels.Channel
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.common.components.defaultPlaceHolder
import me.torvarex.app.ui.society.square.SocietySquareActions

/**
 * 广场动态条目的 ConstraintLayout 内容
 */

internal class SquareMomentsItemConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val item: SocietySquareMomentsBean.SocietySquareMomentsItem,
    private val actions: SocietySquareActions
) : @Composable() () -> Unit {
    @Composable
    override operator fun invoke() {
        // Writes the shared tracker state on every invocation of this content.
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source already recorded here or elsewhere is
        // left as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        with(scope) {
            // Clears the scope's earlier constraint state, so the refs and constraints built
            // below, and the snapshot taken afterwards, come only from this pass.
            reset()
            // All three refs must exist before the modifiers below, because the avatar-frame and
            // text blocks refer to the cover ref.
            val (constraint_cover, constraint_avatar_frame, constraint_text) = createRefs()

            // A null cover URL still renders the 38dp box, with `defaultPlaceHolder()` used as the
            // error image.
            val coverImage = item.coverImage
            AsyncImage(
                model = coverImage,
                contentDescription = "",
                modifier = Modifier
                    .size(38.dp)
                    .constrainAs(ref = constraint_cover, constrainBlock = remember(item) {
                        SquareMomentsItemCoverConstraints(item)
                    })
                    .clip(RoundedCornerShape(8.dp))
                    .noRippleClick(click = remember(actions, item) {
                        SquareMomentsItemCoverClick(actions, item)
                    }),
                error = defaultPlaceHolder(),
                contentScale = ContentScale.Crop
            )

            // Has no error placeholder, unlike the cover image.
            val avatarFrameUrl = item.avatarFrameUrl
            AsyncImage(
                model = avatarFrameUrl,
                contentDescription = "",
                modifier = Modifier
                    .size(63.dp)
                    .constrainAs(
                        ref = constraint_avatar_frame,
                        constrainBlock = remember(constraint_cover) {
                            SquareMomentsItemAvatarConstraints(constraint_cover)
                        })
            )

            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .constrainAs(ref = constraint_text, constrainBlock = remember(constraint_cover) {
                        SquareMomentsItemNameConstraints(constraint_cover)
                    })
                    .noRippleClick(click = remember(actions, item) {
                        SquareMomentsItemNameClick(actions, item)
                    }),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Header row: type icon, society name and level badge, each vertically centred.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = item.getTypeIcon(),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )
                    SpacerH(4.dp)
                    // A null society name shows as empty text, and long names are cut to one line
                    // with an ellipsis.
                    Text(
                        text = item.societyName ?: "",
                        color = colorResource(id = R.color.color_333333),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    SpacerH(2.dp)
                    AsyncImage(
                        model = item.levelImageUrl,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp)
                    )
                }
                SpacerV(8.dp)
                // The card's content object is created anew on every pass, while its click handler
                // is remembered.
                SocietySquareMomentsColumn(
                    content = SquareMomentsItemColumnContent(
                        item = item
                    ),
                    onCardClick = remember(item, actions) {
                        SquareMomentsItemColumnClick(
                            item = item,
                            actions = actions
                        )
                    }
                )
                SpacerV(10.dp)
                // A null creation time is passed as an empty string.
                SocietySquareMomentsFooter(
                    time = item.messageCreateTime ?: "",
                    onClick = remember(actions, item) {
                        SquareMomentsItemFooterClick(
                            actions = actions,
                            item = item
                        )
                    }
                )
                SocietySquareMomentsDivider()
            }

            // The callback runs after each successful composition and is remembered per scope and
            // channel.
            SideEffect(remember(scope, channel) {
                {
                    // The container is cloned, so the next pass's `reset()` and re-constraining
                    // cannot change a set that was already stored or sent.
                    val rawConstraintSet = RawConstraintSet(scope.containerObject.clone())
                    // On the first pass both states are null, so snapshot A becomes both `start`
                    // and `end`. A later pass with snapshot B sends B through the channel instead.
                    // If only one state is later cleared, the next snapshot seeds both again.
                    if (start.value == null || end.value == null) {
                        start.value = rawConstraintSet
                        end.value = start.value
                    } else {
                        // `trySend` does not suspend, and its result is not checked here.
                        channel.trySend(rawConstraintSet)
                    }
                }
            })
        }
    }

}
