/*
 * Draws a horizontally scrolling row of map POI category chips, with one chip selected at a time.
 * MapPoiCategoryRow keeps the selected tag key in remembered state and tells each chip whether its
 * tagKey matches. On a tap it updates that key, passes the category to the caller, then scrolls
 * the chip into view if it is clipped. MapPoiCategoryItem draws one fixed-size pill whose icon
 * scale and background colour animate between the selected and unselected looks.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.MapPoiCategory

@Composable
fun MapPoiCategoryRow(list: List<MapPoiCategory>, onItemClick: (MapPoiCategory) -> Unit) {

    // It starts as "all", so the category whose tagKey is "all" is shown selected before any tap.
    // Being remembered, it resets when the row leaves composition.
    var selectedTagKey by remember { mutableStateOf("all") }

    val state = rememberLazyListState()
    val scope = rememberCoroutineScope()

    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        state = state,
        contentPadding = PaddingValues(start = 18.dp, end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // An item with no tagKey is keyed by its Int index, which cannot clash with the String
        // keys. Two items with the same tagKey would give duplicate keys, which LazyRow rejects.
        itemsIndexed(list, key = { index, item -> item.tagKey ?: index }) { index, item ->

            val isSelected = item.tagKey == selectedTagKey

            // The chip passes "" for a null tagKey. Tapping such a chip stores "", and null never
            // equals "", so that chip never shows as selected.
            MapPoiCategoryItem(item, isSelected) { tagKey ->
                selectedTagKey = tagKey
                onItemClick(item)

                // Scroll the tapped item into view unless it is already fully visible
                scope.launch {
                    // The layout is read when the coroutine runs, which is after the tap, not
                    // while composing.
                    val layoutInfo = state.layoutInfo
                    val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }

                    // The item counts as clipped when it is not in the visible list, starts before
                    // the viewport or ends past it. For example, an item at offset 350 with size
                    // 74 ends at 424; if the viewport ends at 400, the row scrolls.
                    if (itemInfo == null ||
                        itemInfo.offset < layoutInfo.viewportStartOffset ||
                        itemInfo.offset + itemInfo.size > layoutInfo.viewportEndOffset
                    ) {
                        // This scrolls until the item's start sits at the start of the list.
                        state.animateScrollToItem(index)
                    }
                }
            }

        }

    }
}

@Composable
fun MapPoiCategoryItem(
    category: MapPoiCategory,
    isSelected: Boolean,
    onItemClick: (tagKey: String) -> Unit
) {

    // A selected chip's icon grows to 1.6 times its size, and the low-bouncy spring makes it
    // overshoot a little.
    val scale by animateFloatAsState(
        targetValue = if (isSelected) 1.6f else 1.0f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy)
    )

    val bgColor by animateColorAsState(if (isSelected) Color.Black else Color.White)

    // The inner pill is 30dp tall and aligned to the bottom, leaving 2dp of headroom in this 32dp
    // box for the shadow and the enlarged icon.
    Box(
        modifier = Modifier
            .size(74.dp, 32.dp)
            .shadow(3.dp, RoundedCornerShape(50), ambientColor = Color.Black.copy(alpha = 0.15f))
            .noRippleClick { onItemClick(category.tagKey ?: "") },
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp)
                .background(bgColor, RoundedCornerShape(50)),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                AsyncImage(
                    model = category.icon, null,
                    modifier = Modifier
                        .size(20.dp)
                        .graphicsLayer {
                            scaleX = scale
                            scaleY = scale
                            // Scaling from the icon's right-middle point makes it grow leftward,
                            // away from the label. graphicsLayer does not change layout size, so
                            // the spacer and text stay in place.
                            transformOrigin = TransformOrigin(1f, 0.5f)
                        }
                )
                SpacerH(6.dp)
                // The chip is a fixed 74dp wide, so long names stay on one line and end in an
                // ellipsis.
                Text(
                    text = category.tagName ?: "",
                    color = if (isSelected) Color.White else Color.Black,
                    fontSize = 12.sp,
                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}
