/*
 * Renders the NFT body of the Poi bottom sheet in Jetpack Compose. A cover-and-badge column sits
 * beside a title, tags, an income banner and a four-row stats card, above a footer with the price
 * and either a buy or a reservation button. Every piece reads one nullable NftGoodsInfo and
 * substitutes 0, empty text or false for null fields, so a null info still lays out. Clicks go to
 * LocalPoiDetailActions.onDetailsClick, and the map argument tells a plain sheet tap apart from
 * the two footer buttons. Only the footer holds state: a one-second countdown that swaps the
 * reservation button for the buy button when it reaches zero.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.annotation.DrawableRes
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.blankj.utilcode.util.TimeUtils
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatMaxTwoDecimals
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean.NftGoodsInfo
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean.SocietyInfo
import me.torvarex.app.utils.rememberMutableStateOf

@Composable
fun PoiBottomSheetNftContent(
    nftGoodsInfo: NftGoodsInfo?, societyInfo: SocietyInfo?
) {
    // The click handlers come from a composition local provided by an ancestor rather than from
    // parameters.
    val actions = LocalPoiDetailActions.current
    Column(modifier = Modifier
        .fillMaxSize()
        .background(Color.White)
        .noRippleClick {
            // A tap anywhere on the sheet body opens details with an empty map, unlike the footer
            // buttons, which pass an autoPay entry.
            actions.onDetailsClick(emptyMap())
        }) {
        // weight(1f) gives this upper column all the height the footer container leaves.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier
                    .padding(start = 9.dp, end = 14.dp)
                    .fillMaxWidth()
            ) {
                // A missing count or type falls back to 0, and type 0 is also the value that draws
                // the border frame, so a null info still gets the frame.
                NftImageColumn(nftGoodsInfo?.coverUrl, nftGoodsInfo?.count?:0,nftGoodsInfo?.type?:0)
                SpacerH(9.dp)
                // weight(1f) gives the info column all the row width left after the fixed 170dp
                // image column and the 9dp spacer.
                NftInfoColumn(modifier = Modifier.weight(1f),nftGoodsInfo)
            }
        }
        BottomSheetFooterContainer(societyInfo) {
            NftCardFooter(nftGoodsInfo)
        }
    }
}


@Composable
private fun NftInfoColumn(modifier: Modifier,info: NftGoodsInfo?) {
    // The 8dp spacer is inside the tags check, so an empty or null tag list leaves no gap above
    // the banner.
    Column(modifier = modifier) {
        NftTitleWithTag(title = info?.name?:"")
        if (!info?.customTags.isNullOrEmpty()) {
            SpacerV(8.dp)
            // The !! relies on the isNullOrEmpty check above, which is false only for a non-null,
            // non-empty list.
            CommonTagsRow(info?.customTags!!)
        }
        SpacerV(12.dp)
        // This is a pill-shaped banner: RoundedCornerShape(50) means 50 percent corners, so at
        // 24dp high the ends are fully round over a two-colour linear gradient.
        Row(modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .background(
                shape = RoundedCornerShape(50), brush = Brush.linearGradient(
                    colors = listOf(Color(0xFFFE3445), Color(0xFFFFC06B))
                )
            ), verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.mipmap.ic_poi_bottom_sheet_nft_earnings),
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(18.dp)
            )
            SpacerH(6.dp)
            // A null income shows as 0 instead of a formatted amount.
            Text(
                text = "给持有者带来¥${info?.holderTotalIncome?.formatMaxTwoDecimals() ?: "0"}收益",
                fontSize = 12.sp,
                color = Color.White,
                fontWeight = FontWeight.Medium
            )
        }
        SpacerV(12.dp)
        // Width follows the column and height is width / 1.6, so 160dp wide gives 100dp tall; the
        // stats panel is drawn over the background image because it comes later in the Box.
        Box(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.6f)) {
            Image(
                painter = painterResource(R.mipmap.ic_poi_bottom_sheet_nft_bg),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
            NftStatsPanel(info)
        }
    }
}

@Composable
private fun NftStatsPanel(info: NftGoodsInfo?) {
    // Four rows are spaced 12dp apart inside 12dp padding; each value falls back to 0 when its
    // field is null and carries a unit or currency sign.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier
            .padding(12.dp)
            .fillMaxSize()
    ) {
        NftStatsPanelItem(R.mipmap.ic_nft_panel_people, "持有者人数", "${info?.holderCount ?: 0}人")
        NftStatsPanelItem(
            R.mipmap.ic_nft_panel_price,
            "藏品总价值",
            "¥${info?.totalAmount?.formatMaxTwoDecimals() ?: "0"}"
        )
        NftStatsPanelItem(R.mipmap.ic_nft_panel_books, "预约总人数", "${info?.appointNums ?: 0}人")
        NftStatsPanelItem(R.mipmap.ic_nft_panel_task, "完成任务数", "${info?.finishTaskCount ?: 0}次")
    }
}

@Composable
private fun NftStatsPanelItem(@DrawableRes icon: Int, key: String, value: String) {
    // SpaceBetween keeps icon and label together at the start and pushes the value to the far end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(icon),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            SpacerH(8.dp)
            Text(
                text = key,
                fontSize = 12.sp,
                color = Color.Black
            )
        }
        Text(
            text = value,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            color = Color.Black
        )
    }
}

@Composable
private fun NftImageColumn(coverUrl: String?, count: Int, type: Int) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.width(170.dp)
    ) {
        // Frame and cover share a centered 156dp box, and the 132dp cover leaves a 12dp margin on
        // each side where the frame shows.
        Box(modifier = Modifier.size(156.dp), contentAlignment = Alignment.Center) {
            // The frame is drawn before the cover, so the cover sits on top of it.
            if (type == 0) {
                // Here AsyncImage gets a drawable resource id as its model instead of a URL.
                AsyncImage(
                    model = R.mipmap.ic_poi_bottom_sheet_nft_border,
                    contentDescription = "",
                    modifier = Modifier.matchParentSize(),
                )
            }
            // Crop scales the cover to fill the 132dp square and trims whatever overflows.
            AsyncImage(
                model = coverUrl,
                contentDescription = "",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(132.dp)
            )
        }
        SpacerV(6.dp)
        Box(contentAlignment = Alignment.Center) {
            // This backdrop sets the box size: the full 170dp column width at ratio 1.64, about
            // 104dp tall; the badge strip is centered over it.
            Image(
                painter = painterResource(R.mipmap.ic_poi_bottom_sheet_nft_assembly),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.64f)
            )
            // The 20dp strip places both the bordered badge row and the 12x20dp icon at its
            // bottom-start corner, so the icon overlaps the start of the badge.
            Box(
                modifier = Modifier.height(20.dp), contentAlignment = Alignment.BottomStart
            ) {
                Row(
                    Modifier
                        .padding(start = 4.dp)
                        .height(16.dp)
                        .border(
                            1.dp, colorResource(R.color.color_000000), RoundedCornerShape(4.dp)
                        ), verticalAlignment = Alignment.Top
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Image(
                            painter = painterResource(R.mipmap.bg_marker_nft_tv),
                            contentDescription = ""
                        )
                        Text(
                            text = "限量",
                            modifier = Modifier.padding(start = 4.dp),
                            fontSize = 12.sp,
                            color = colorResource(R.color.color_FFFFFF),
                            fontFamily = FontFamily(Font(R.font.youshebiaotihei))
                        )
                    }
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .fillMaxHeight(), contentAlignment = Alignment.Center
                    ) {
                        // The count is shown as passed, so 0 appears when nftGoodsInfo or its
                        // count is null.
                        Text(
                            text = "${count}份",
                            fontSize = 10.sp,
                            color = colorResource(R.color.color_000000),
                            fontWeight = FontWeight.Medium,
                        )
                    }

                }
                Image(
                    painter = painterResource(R.mipmap.ic_society_nft_limit_thunder),
                    contentDescription = "",
                    modifier = Modifier.size(width = 12.dp, height = 20.dp)
                )
            }

        }
    }
}

@Composable
private fun NftTitleWithTag(title: String) {
    // The text starts with an inline slot keyed "tag", then a space and the title; "[Tag]" is only
    // the alternate text for that slot.
    val annotatedString = buildAnnotatedString {
        appendInlineContent("tag", "[Tag]")
        append(" ")
        append(title)
    }
    // The map key must match the "tag" id used above or the slot stays empty; sizing in sp makes
    // the 46x18 tag scale with the font size.
    val inlineContent = mapOf(
        "tag" to InlineTextContent(
            placeholder = Placeholder(
                width = 46.sp,
                height = 18.sp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
            ),
        ) {
            // The slot body is the shared nftTitleLambda, called with the slot's alternate text.
            ComposableSingletonsPoiBottomSheetNftContent.nftTitleLambda(it)
        }
    )

    // The inline tag takes room on the first line, and anything past two lines ends in an
    // ellipsis.
    Text(
        text = annotatedString,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        fontSize = 18.sp,
        color = Color(0xFF343434),
        fontWeight = FontWeight.Medium,
        inlineContent = inlineContent
    )
}

@Composable
private fun NftCardFooter(info: NftGoodsInfo?) {
    // The footer shows the price on the left; on the right is a buy button while isShowBuyState is
    // true, otherwise a reservation button whose second line is durationText.
    val actions = LocalPoiDetailActions.current
    // A missing onSell counts as on sale, so a null info shows the buy button.
    val isShowBuyState = rememberMutableStateOf(info?.onSell ?: true)
    // timeToSell is multiplied by 1000, so it is read as seconds and held as milliseconds; for
    // example, 3661 becomes 3661000.
    val countDown = rememberMutableStateOf((info?.timeToSell ?: 0L)*1000 )
    // It starts empty, so the reservation label shows only its suffix until the effect writes a
    // value.
    val durationText = rememberMutableStateOf("")
    // The effect is keyed on info, so a new info object cancels a running countdown and starts the
    // effect again.
    LaunchedEffect(info) {
        // Only a pending sale within 24 hours gets a live countdown; otherwise show the sale date
        if (isShowBuyState.value || countDown.value.toDuration(DurationUnit.MILLISECONDS).inWholeHours > 24) {
            // For example, 90000 seconds is 25 whole hours, which is above 24, so the date text is
            // used; 24h59m is 24 whole hours and runs the countdown. sellTime is parsed with
            // TimeUtils' default pattern and reformatted as month, day and time.
            durationText.value = TimeUtils.millis2String(
                TimeUtils.string2Millis(info?.sellTime), "MM月dd日 HH:mm:ss"
            )
            // Returning here skips the flip at the end, so the button state stays as it was.
            return@LaunchedEffect
        }
        // Each pass subtracts a second before waiting, then renders the time: 3661000 ms becomes
        // 3660000 and shows 01:01:00 a second later. A start value of 0 or less skips the loop.
        while (countDown.value > 0) {
            countDown.value = countDown.value - 1000
            delay(1.toDuration(DurationUnit.SECONDS))
            // toComponents splits the remaining milliseconds into whole hours, minutes and
            // seconds, and %02d pads each part to two digits.
            durationText.value = countDown.value.toDuration(DurationUnit.MILLISECONDS)
                .toComponents { h, m, s, _ -> "%02d:%02d:%02d".format(h, m, s) }
        }
        // This is reached only when isShowBuyState is false, because the true case returned early,
        // so it turns true and the footer switches to the buy button when the countdown ends.
        isShowBuyState.value = !isShowBuyState.value
    }
    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = buildAnnotatedString {
                // The currency sign uses an 18sp span against the 26sp default used for the
                // amount.
                withStyle(SpanStyle(fontSize = 18.sp)) {
                    append("¥ ")
                }
                append(info?.price?.formatMaxTwoDecimals() ?: "0")
                // info?.species == 1 being true means info is non-null, which lets info.type be
                // read without a safe call; the suffix appears only for species 1 with type 0.
                if(info?.species == 1 && info.type == 0){
                    withStyle(SpanStyle(fontSize = 14.sp)) {
                        append(" 起")
                    }
                }

            },
            fontSize = 26.sp,
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily(Font(R.font.robotocondensed))
        )
        if (isShowBuyState.value) {
            Column(modifier = Modifier
                .background(Color.Black, RoundedCornerShape(50))
                .padding(horizontal = 32.dp, vertical = 8.dp)
                .noRippleClick {
                    // The buy button passes autoPay = "auto", unlike the empty map from the sheet
                    // tap and the null value from the reservation button.
                    actions.onDetailsClick(mapOf("autoPay" to "auto"))
                }, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "立即购买",
                    fontWeight = FontWeight.Medium,
                    fontSize = 16.sp,
                    color = Color.White
                )
                // The stock line uses the inverse of the price-suffix condition, so exactly one of
                // the two is shown; a null info shows stock 0.
                if(!(info?.species == 1 && info.type == 0)) {
                    Text(
                        text = "剩余${info?.stockLeftCount ?: 0}份",
                        fontWeight = FontWeight.Medium,
                        fontSize = 12.sp,
                        color = Color(0xFF888888)
                    )
                }
            }
        } else {
            // A missing appointed value is treated as not reserved.
            val appointed = info?.appointed?:false
            val appointTextColor = if(appointed) Color.White else Color.Black
            // The button is 48dp high and 48 × 3.15 ≈ 151dp wide; the black outline is added only
            // when not reserved, and the reserved state uses a grey fill with white text instead.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .height(48.dp)
                    .aspectRatio(3.15f)
                    .then(if(!appointed) Modifier.border(1.dp, Color.Black, RoundedCornerShape(50)) else Modifier)
                    .background(if(appointed) Color(0xFFD7D7D9) else Color.White, RoundedCornerShape(50))
                    .noRippleClick {
                        // The reservation tap sends an autoPay key with a null value, which is a
                        // different map from the empty one sent by the sheet body.
                        actions.onDetailsClick(
                            mapOf(
                                "autoPay" to null
                            )
                        )
                    }
            ) {
                Text(
                    text = if(appointed) "已预约" else "立即预约",
                    fontWeight = FontWeight.Medium,
                    fontSize = 16.sp,
                    color = appointTextColor
                )
                // This line shows durationText followed by a fixed suffix, so it reads as a date
                // or running countdown, then that word.
                Text(
                    text = "${durationText.value}开启",
                    fontWeight = FontWeight.Medium,
                    fontSize = 12.sp,
                    color = if(appointed) Color.White else Color(0xFF888888)
                )

            }
        }
    }
}
