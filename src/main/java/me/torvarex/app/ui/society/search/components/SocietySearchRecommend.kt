/*
 * Shows a grid of recommended societies under a section title, with one card for each entry in the
 * state's recommendation list. Each card shows a background image, a cover thumbnail, the name, a
 * type icon, a level image and an online count. Tapping a card calls the actions' onOpenDetail
 * with the society id and cover image, but only when both are present. A preview renders the
 * screen with a default state and default actions.
 */
package me.torvarex.app.ui.society.search.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import java.util.UUID
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.formatToReadableCount
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.SocietyRecommentData
import me.torvarex.app.ui.society.search.SocietySearchActions
import me.torvarex.app.ui.society.search.SocietySearchState

@Composable
fun SocietySearchRecommend(
    modifier: Modifier,
    state: SocietySearchState,
    actions: SocietySearchActions
) {
    // The navigation bar insets become padding values. Only the bottom part is used, as the grid's
    // content padding, so the last row can scroll clear of the system navigation bar.
    val innerPadding = WindowInsets.navigationBars.asPaddingValues()
    Column(
        modifier
    ) {

        SpacerV(16.dp)
        Text(
            "推荐领地",
            color = colorResource(R.color.color_000000),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        SpacerV(12.dp)
        // Adaptive columns fit as many columns as possible, each at least 180dp wide with 8dp
        // spacing. For example, a 400dp width gives (400+8)/(180+8) ≈ 2.17, so 2 columns.
        // weight(1f) gives the grid whatever height the Column has left after the title and
        // spacers.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(180.dp),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(
                bottom = innerPadding.calculateBottomPaddingWithFallback()
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {

            // Entries with a null societyId get a fresh random key each time the key lambda runs,
            // so they are not matched across recompositions. Non-null ids must be unique within
            // the list, because lazy grids reject duplicate keys.
            items(
                state.recommentList,
                key = { it.societyId ?: UUID.randomUUID() }) { item ->
                SocietySearchRecommendItem(
                    item,
                    onClick = {
                        val id = item.societyId ?: return@SocietySearchRecommendItem
                        val cover = item.coverImage ?: return@SocietySearchRecommendItem
                        actions.onOpenDetail(id, cover)
                    }
                )
            }

        }

    }
}

/**
 * Draws one card with a fixed height of 210dp. The background image fills the top 100dp. The text
 * and icon column is anchored to the bottom edge, so its position depends on its own wrapped
 * height rather than on the image.
 */
@Composable
fun SocietySearchRecommendItem(item: SocietyRecommentData, onClick: () -> Unit) {
    // RoundedCornerShape with an Int argument is a percentage of the card's smaller side. On a
    // 180dp by 210dp card, 7% gives about 12.6dp corners. The click is attached after clipping and
    // background.
    Box(
        modifier = Modifier
            .height(210.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(7))
            .background(colorResource(R.color.color_FFFFFF))
            .noRippleClick(click = onClick)
    ) {
        // Crop scales the background image to fill the full width of the 100dp band and trims any
        // overflow, so images of any aspect ratio keep the same band size.
        AsyncImage(
            model = item.backgroundImage,
            contentDescription = null,
            modifier = Modifier
                .height(100.dp)
                .fillMaxWidth()
                .align(Alignment.TopCenter),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .padding(bottom = 14.dp)
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.BottomStart),
        ) {
            // Clip and border use the same 8dp shape, so the 2dp white border follows the clipped
            // corners of the 34dp thumbnail.
            AsyncImage(
                model = item.coverImage,
                contentDescription = null,
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(
                        width = 2.dp,
                        color = colorResource(R.color.color_FFFFFF),
                        shape = RoundedCornerShape(8.dp)
                    ),
                contentScale = ContentScale.Crop
            )
            SpacerV(12.dp)
            // A null name shows as empty text. Long names are cut to one ellipsized line, so the
            // card height stays fixed.
            Text(
                item.societyName ?: "",
                color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            SpacerV(8.dp)

            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // painterResource needs a local resource id, so typeIcon is an Int resource id.
                // The level image next to it is loaded asynchronously from levelImageUrl.
                Image(
                    painter = painterResource(item.typeIcon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                )

                AsyncImage(
                    model = item.levelImageUrl,
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                )
            }
            SpacerV(8.dp)

            Row(
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_square_online),
                    contentDescription = "",
                    modifier = Modifier
                        .size(12.dp)
                )

                SpacerH(6.dp)

                // A null memberCount is shown as 0 before it is formatted. weight(1f) lets the
                // text take the row width left after the icon and the 6dp spacer.
                Text(
                    (item.memberCount ?: 0L).formatToReadableCount() + "人在线",
                    modifier = Modifier
                        .weight(1f),
                    color = colorResource(R.color.color_555555),
                    fontSize = 10.sp,
                )

            }
        }
    }
}

/**
 * Uses a default-constructed state and default actions, so the preview shows whatever
 * recommendation list SocietySearchState starts with.
 */
@Preview
@Composable
fun SocietySearchRecommendPreview() {
    SocietySearchRecommend(
        Modifier,
        state = SocietySearchState(),
        actions = SocietySearchActions()
    )
}
