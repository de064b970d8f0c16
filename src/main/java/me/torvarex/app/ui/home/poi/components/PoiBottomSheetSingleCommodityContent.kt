/*
 * Renders the POI bottom sheet body for one commodity: a 220dp media-and-info row, a tag strip and
 * a footer with shop, cart and buy controls. Data comes from the nullable SingleGoodsInfo and
 * SocietyInfo beans, and every missing field falls back to an empty string, "0" or no child at
 * all. Taps go to the actions object taken from LocalPoiDetailActions. Detail navigation is told
 * apart only by the map it gets: empty for a general tap, "isCart" 1 for the cart icon and
 * "isCart" 0 for the buy button.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatMaxTwoDecimals
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.common.components.CommonConfirmBtn

@Composable
fun PoiBottomSheetSingleCommodityContent(
    info: PoiBottomSheetDetailBean.SingleGoodsInfo?,
    societyInfo: PoiBottomSheetDetailBean.SocietyInfo?
) {
    // Read once per composition from the composition local, so the sheet has no callback
    // parameters; the footer reads the same local again on its own.
    val actions = LocalPoiDetailActions.current
    Column(
        Modifier
            .fillMaxSize()
            .background(color = Color.White)
            .noRippleClick {
                // A tap on any part of the sheet that has no click of its own opens details with
                // no extra arguments.
                actions.onDetailsClick(emptyMap())
            }
    ) {
        // The upper block takes all height the footer leaves. Inside it, the tag box's weight
        // splits off whatever remains below the fixed 220dp row.
        Column(Modifier.weight(1f)) {
            Row(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(220.dp),
                horizontalArrangement = Arrangement.Start
            ) {
                // With fillMaxHeight inside the 220dp row and a 0.75 aspect ratio, the media is
                // 220dp tall and 165dp wide.
                GeneralMedia(
                    Modifier
                        .fillMaxHeight()
                        .aspectRatio(0.75f)
                        .noRippleClick {
                            actions.onDetailsClick(emptyMap())
                        },
                    info?.mainPicUrl ?: "",
                    type = "",
                    code = ""
                )
                SpacerH(16.dp)
                // The text column gets the width left over after the padding, the media and the
                // 16dp spacer.
                SingleCommodityContentColumn(Modifier.weight(1f), info)
            }

            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.CenterStart) {
                SingleCommodityTagRow(info?.tags)
            }
        }
        BottomSheetFooterContainer(societyInfo) {
            SingleCommodityCardFooter(info)
        }
    }
}

@Composable
private fun SingleCommodityContentColumn(
    modifier: Modifier,
    info: PoiBottomSheetDetailBean.SingleGoodsInfo?
) {
    Column(modifier) {
        Text(
            info?.name ?: "",
            fontSize = 18.sp,
            fontWeight = FontWeight.W500,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            color = Color(0xff343434),
        )
        // The takeIf turns an empty list into null, so a null or empty goodsTags list drops both
        // the spacer and the row and leaves no stray 10dp gap.
        info?.goodsTags?.takeIf { it.isNotEmpty() }?.let {
            SpacerV(10.dp)
            CommonTagsRow(it)
        }
        SpacerV(10.dp)
        RankContainer(info?.disSpuCommissionList)
    }
}

@Composable
private fun RankContainer(list: List<PoiBottomSheetDetailBean.SingleGoodsInfo.DisSpuCommission>?) {
    Box(Modifier.fillMaxWidth()) {
        // matchParentSize sizes the background image to the measured Column, so it grows with the
        // rank list. With a null or empty list the box is only the 28dp of vertical padding.
        Image(
            painterResource(R.mipmap.bg_poi_bottom_sheet_rank),
            "",
            modifier = Modifier.matchParentSize()
        )
        Column(
            Modifier.padding(horizontal = 8.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The list position, not a field of the item, picks the rank icon shown in RankItem.
            list?.forEachIndexed { index, item ->
                RankItem(item, index)
            }
        }
    }
}

@Composable
private fun RankItem(
    commission: PoiBottomSheetDetailBean.SingleGoodsInfo.DisSpuCommission?,
    index: Int
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Weight with fill set to false caps the name row and the amount text at equal shares of
        // the width but lets each shrink to its content. A long nickname then ends in an ellipsis
        // instead of pushing the amount off the row.
        Row(
            Modifier.weight(1f, false),
            horizontalArrangement = Arrangement.Start,
        ) {
            AsyncImage(
                when (index){
                    0 -> R.mipmap.ic_salers_top1
                    1 -> R.mipmap.ic_salers_top2
                    else -> R.mipmap.ic_salers_top3
                }, "",
                modifier = Modifier.size(18.dp)
            )
            SpacerH(6.dp)
            Text(
                commission?.nickname ?: "", fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                color = Color.Black
            )
        }

        Text(
            buildAnnotatedString {
                // Only the label span is grey and normal weight. The currency sign and the amount
                // keep the Text's black W500 style.
                withStyle(style = SpanStyle(
                    color = Color(0xff888888),
                    fontWeight = FontWeight.Normal,
                )) {
                    append("分销赚 ")
                }
                append("¥")
                // A null commission item or amount prints "0", so the row reads "¥0" and does not
                // show an empty amount.
                append(commission?.commission?.formatMaxTwoDecimals() ?: "0")
            },
            modifier = Modifier.weight(1f, false),
            fontSize = 12.sp,
            fontWeight = FontWeight.W500,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            color = Color.Black,
        )
    }
}

@Composable
private fun SingleCommodityTagRow(list: List<String>?) {
    Row(
        Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A null list draws an empty row. Tags keep their list order and sit 8dp apart.
        list?.forEach { tag ->
            Box(
                Modifier
                    .border(0.5.dp, Color(0xffF2D7A4), RoundedCornerShape(4.dp))
                    .background(Color(0xffFFFAF2), RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(tag, fontSize = 12.sp, color = Color(0xffC88914))
            }
        }
    }
}

@Composable
private fun SingleCommodityCardFooter(
    info: PoiBottomSheetDetailBean.SingleGoodsInfo?
) {
    val actions = LocalPoiDetailActions.current
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            //进店
            Column(
                Modifier.noRippleClick {
                    // A missing managementEntityCode is passed on as an empty string, so the
                    // callback always gets a non-null value.
                    actions.onShopEntryClick(info?.managementEntityCode ?: "")
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painterResource(R.mipmap.bg_poi_bottom_sheet_shop), "",
                    modifier = Modifier.size(24.dp)
                )
                SpacerV(2.dp)
                Text("进店", fontSize = 10.sp, color = Color(0xff333333))
            }
            //购物车
            Column(
                modifier = Modifier.noRippleClick {
                    // The cart entry and the buy button both open details and differ only in the
                    // isCart flag, 1 here and 0 on the buy button.
                    actions.onDetailsClick(
                        mapOf("isCart" to 1)
                    )
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed 24dp box is the anchor for the badge. The badge aligns to its TopEnd
                // corner and the offset moves it 3dp right and 2dp up, so it hangs over the icon's
                // corner.
                Box(Modifier.size(24.dp), contentAlignment = Alignment.TopStart) {
                    Image(
                        painterResource(R.mipmap.bg_poi_bottom_sheet_shop_car),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize()
                    )
                    // The badge appears only for a positive count. Null, zero and negative counts
                    // show the bare icon. The count is printed as is at 8sp inside the 12dp
                    // circle.
                    info?.cartCount?.let { count ->
                        if (count > 0) {
                            Box(
                                Modifier
                                    .size(12.dp)
                                    .offset(x = 3.dp, y = (-2).dp)
                                    .border(0.5.dp, Color.White, CircleShape)
                                    .background(Color(0xffFB3748), CircleShape)
                                    .align(Alignment.TopEnd),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = count.toString(),
                                    fontSize = 8.sp,
                                    color = Color.White
                                )
                            }
                        }
                    }
                }
                SpacerV(2.dp)
                Text(
                    text = "购物车",
                    fontSize = 10.sp,
                    color = Color(0xff333333)
                )
            }

        }
        // At 48dp high with a 5.6 aspect ratio the button is 268.8dp wide. The label puts the
        // formatted sale price, or "0" when it is missing, before the buy text.
        CommonConfirmBtn(
            Modifier
                .height(48.dp)
                .aspectRatio(5.6f),
            content = "¥${info?.salePrice?.formatMaxTwoDecimals() ?: "0"} 立即购买",
        ) { actions.onDetailsClick(mapOf("isCart" to 0)) }
    }
}
