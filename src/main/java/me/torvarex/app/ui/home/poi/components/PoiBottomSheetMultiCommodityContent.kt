/*
 * Renders the bottom-sheet body used when a point of interest offers several goods: the first
 * entry of goodsInfos as a large featured card, up to four more as small cards, and a footer
 * button. Every composable reads its click callbacks from LocalPoiDetailActions rather than taking
 * them as parameters, so the sheet only works inside a provider of that local. Goods taps report
 * the spuCode with an empty second argument, and the footer reports the managementEntityCode. Null
 * beans or fields fall back to empty strings or 0 instead of hiding the views.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatMaxTwoDecimals
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.common.components.BoxWithConstraintsCompat
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.home.poi.PoiDetailActions

/**
 * 多商品内容：展示首个商品的详情、其余商品列表以及进入门店按钮
 */
@Composable
fun PoiBottomSheetMultiCommodityContent(
    allGoodsInfo: PoiBottomSheetDetailBean.AllGoodsInfo?,
    societyInfo: PoiBottomSheetDetailBean.SocietyInfo?
) {
    // The actions object is read once here and captured by the click lambdas below, so any
    // provider of LocalPoiDetailActions above this composable decides where taps go.
    val actions = LocalPoiDetailActions.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .noRippleClick {
                // A tap on the sheet background passes an empty map, so the handler gets no goods-
                // or shop-specific data from this path.
                actions.onDetailsClick(emptyMap())
            },
    ) {
        //商品内容
        Column(modifier = Modifier.weight(1f)) {

            // The Row takes its height from the fixed 166dp image, and the list Box below takes
            // whatever height the weighted goods Column has left.
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {

                // The image and the text column beside it both call onGoodsClick with the first
                // item's spuCode, so tapping either opens the same goods.
                Box(
                    modifier = Modifier
                        .size(166.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .noRippleClick {
                            // A missing bean, list or spuCode yields "" as the code, and the
                            // second argument is always "".
                            actions.onGoodsClick(
                                allGoodsInfo?.goodsInfos?.get(0)?.spuCode ?: "", ""
                            )
                        },

                ) {
                    AsyncImage(
                        model = allGoodsInfo?.goodsInfos?.get(0)?.mainPicUrl,
                        contentDescription = "",
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop
                    )

                    // RoundedCornerShape(50) is a 50 percent corner, which turns the dark
                    // translucent badge into a pill in the image's top-right corner.
                    Box(
                        modifier = Modifier
                            .padding(top = 8.dp, end = 8.dp)
                            .background(
                                color = Color.Black.copy(alpha = 0.45f),
                                shape = RoundedCornerShape(50)
                            )
                            .padding(horizontal = 6.dp, vertical = 3.dp)
                            .align(Alignment.TopEnd),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge reads "已售" followed by the sales volume, and shows 0 when the
                        // bean or the field is null.
                        Text(
                            text = "已售${allGoodsInfo?.goodsInfos?.get(0)?.salesVolume ?: 0}",
                            color = Color.White,
                            fontSize = 10.sp
                        )
                    }
                }

                SpacerH(16.dp)
                // weight(1f) gives the text column all the row width left after the 166dp image
                // and the 16dp spacer.
                CommodityContentColumn(
                    modifier = Modifier
                        .weight(1f)
                        .noRippleClick {
                            actions.onGoodsClick(
                                allGoodsInfo?.goodsInfos?.get(0)?.spuCode ?: "", ""
                            )
                        },
                    info = allGoodsInfo?.goodsInfos?.get(0)
                )
            }

            // This Box takes the rest of the goods Column's height and centres the small-card row
            // vertically inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                // Shows at most four goods following the featured first one, to match the four
                // slots CommoditiesRow sizes for.
                CommoditiesRow(allGoodsInfo?.goodsInfos?.drop(1)?.take(4))
            }
        }

        // 进入门店按钮
        BottomSheetFooterContainer(societyInfo) {
            // A null bean or code still shows the button, and the button then passes "" to
            // onShopEntryClick.
            MultiCommodityCardFooter(allGoodsInfo?.managementEntityCode ?: "")
        }
    }
}

/**
 * Shows the featured goods' name (at most two lines), its tags only when the list is non-empty,
 * and a price line. SpanStyle sizes override the Text's 24sp for their spans, so "¥" is drawn at
 * 16sp, the sale price at 24sp SemiBold condensed, and the struck-through grey market price at
 * 12sp normal weight. With null prices only the two "¥" signs and the space remain.
 */
@Composable
private fun CommodityContentColumn(
    modifier: Modifier,
    info: PoiBottomSheetDetailBean.AllGoodsInfo.GoodsInfo?
) {
    Column(modifier = modifier) {
        Text(
            text = info?.name ?: "",
            color = Color(0xFF343434),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        // The 16dp gap above the tags is added only together with the tags, so an empty or null
        // tag list leaves no extra space.
        info?.goodsTags?.takeIf { it.isNotEmpty() }?.let { tags ->
            SpacerV(16.dp)
            CommonTagsRow(tags)
        }

        SpacerV(20.dp)
        val price = buildAnnotatedString {
            withStyle(style = SpanStyle(fontSize = 16.sp)) {
                append("¥")
            }
            append(info?.salePrice?.formatMaxTwoDecimals() ?: "")
            append(" ")

            val lineTrough =
                SpanStyle(
                    color = Color(0xFF888888),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.Default,
                    textDecoration = TextDecoration.LineThrough
                )
            // The "¥" is placed inside this span so that the currency sign is struck through along
            // with the market price.
            withStyle(lineTrough) {
                append("¥")
                append(info?.marketPrice?.formatMaxTwoDecimals() ?: "")
            }
        }

        Text(
            modifier = Modifier,
            text = price,
            color = Color.Black,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily(Font(R.font.robotocondensed))
        )
    }
}

//多商品横向排列
@Composable
private fun CommoditiesRow(list: List<PoiBottomSheetDetailBean.AllGoodsInfo.GoodsInfo>?) {
    // The card width is computed from the measured row width and not from the item count. Fewer
    // than four goods leave empty room on the right, and each card keeps the same width.
    BoxWithConstraintsCompat(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
    ) {
        val maxW = maxWidth
        // For example, a row 328dp wide gives (328 - 24) / 4 = 76dp per card.
        val itemWidth = (maxW - 8.dp * 3) / 4 // 四个卡片，三处间隔
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null list draws an empty row.
            list?.forEach { good -> CommodityItem(itemWidth, good) }
        }
    }
}

@Composable
private fun CommodityItem(
    itemWidth: Dp,
    info: PoiBottomSheetDetailBean.AllGoodsInfo.GoodsInfo?
) {
    val actions = LocalPoiDetailActions.current
    // The width is fixed by the caller and aspectRatio(1.02f) derives the height. A 76dp card is
    // about 74.5dp tall, and the image box takes 70 percent of that, about 52dp.
    Column(
        modifier = Modifier
            .width(itemWidth)
            .aspectRatio(1.02f)
            .noRippleClick {
                actions.onGoodsClick(info?.spuCode ?: "", "")
            }
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.7f)
                .clip(RoundedCornerShape(8.dp))
        ) {
            AsyncImage(
                model = info?.mainPicUrl,
                contentDescription = "",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
            // A 40 percent black strip across the bottom of the image keeps the white one-line
            // name readable over any picture.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .align(Alignment.BottomCenter)
                    .padding(4.dp)
            ) {
                Text(
                    text = info?.name ?: "",
                    color = Color.White,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        SpacerV(8.dp)
        // The price line has the same layout as the featured card, but at 14sp and 16sp, and it is
        // cut to one line with an ellipsis so a long price cannot change the card height.
        val price = buildAnnotatedString {
            withStyle(style = SpanStyle(fontSize = 14.sp)) {
                append("¥")
            }
            append(info?.salePrice?.formatMaxTwoDecimals() ?: "")
            append(" ")

            val lineTrough =
                SpanStyle(
                    color = Color(0xFF888888),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.Default,
                    textDecoration = TextDecoration.LineThrough
                )
            withStyle(lineTrough) {
                append("¥")
                append(info?.marketPrice?.formatMaxTwoDecimals() ?: "")
            }
        }

        Text(
            text = price,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily(Font(R.font.robotocondensed)),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Fills the footer slot and centres a full-width 48dp button labelled "进入门店".
 */
@Composable
private fun MultiCommodityCardFooter(code : String) {
    val actions = LocalPoiDetailActions.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CommonConfirmBtn(
            content = "进入门店",
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
        ) {
            // The code received here is passed on unchanged, including an empty string.
            actions.onShopEntryClick(code)
        }
    }

}
