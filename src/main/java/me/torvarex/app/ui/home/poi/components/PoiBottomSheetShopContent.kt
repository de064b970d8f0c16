/*
 * Renders the shop variant of a POI bottom sheet: a header with the logo media beside the shop
 * details and a comments marquee, over a footer with the address, walking distance and an enter
 * button. Both the tap on the whole sheet and the footer button call the same onDetailsClick
 * action from LocalPoiDetailActions, passing an empty map. Every field read from the nullable
 * ShopInfo falls back to an empty string, zero or a hidden section, so a null info still lays out
 * a full sheet. ShopInfoColumn, MembersComponent and ShopCardFooter are private pieces that are
 * composed only from this entry point.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.withBreakableWords
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.common.components.CircleAvatar
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.StarRatingBar
import me.torvarex.app.ui.home.poi.PoiDetailActions
import me.torvarex.app.utils.PermissionHelper

/**
 * Both arguments may be null; societyInfo is not read here and is only handed on to
 * BottomSheetFooterContainer.
 */
@Composable
fun PoiBottomSheetShopContent(info: PoiBottomSheetDetailBean.ShopInfo?, societyInfo: PoiBottomSheetDetailBean.SocietyInfo?) {
    val actions = LocalPoiDetailActions.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .noRippleClick {
                // A tap anywhere on the sheet opens details with no extra parameters, with no
                // ripple, just like the footer button.
                actions.onDetailsClick.invoke(emptyMap())
            }
    ) {
        // Header area: shop logo + info, then the comments marquee
        Column(
            modifier = Modifier
                .weight(1f)
        ) {
            // The header row has a fixed height of 220dp, so the logo's width comes from its
            // aspect ratio and the info column gets whatever width is left.
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(220.dp),
            ) {
                // The logo fills the row height at a 3:4 ratio, so at 220dp it is 165dp wide. A
                // missing logo URL is passed as an empty string, and type and code are always
                // passed empty.
                GeneralMedia(
                    Modifier
                        .fillMaxHeight()
                        .aspectRatio(3 / 4f),
                    info?.logoResUrl ?: "",
                    type = "",
                    code = ""
                )
                SpacerH(16.dp)
                ShopInfoColumn(Modifier.weight(1f), info)
            }
            // Inside the weighted header column, the 220dp row takes its fixed height first and
            // this weighted box takes all the height that remains.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                // Each marquee entry keeps only content, avatar URL and user key. A null entry
                // becomes a CommentInfo whose fields are all null rather than being dropped, and a
                // null list is passed on as null.
                CommentsMarquee(
                    list = info?.danMuInfoList?.map {
                        PoiBottomSheetDetailBean.ContentInfo.CommentInfo(
                            it?.content, it?.userAvatarUrl, it?.userKey
                        )
                    },
                )
            }
        }

        // Bottom Part (Address + Action) - Fixed at bottom
        BottomSheetFooterContainer(societyInfo, content = { ShopCardFooter(info = info) })
    }
}

@Composable
private fun ShopInfoColumn(modifier: Modifier, info: PoiBottomSheetDetailBean.ShopInfo?) {
    Column(modifier) {
        Text(
            text = (info?.name ?: "").withBreakableWords(),
            color = Color(0xFF343434),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        SpacerV(14.dp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // rate is a Float, so a missing rate shows zero stars and the label starts with "0.0".
            val rating = info?.rate ?: 0f
            StarRatingBar(rating = rating)
            SpacerH(8.dp)
            Text(
                text = "${rating} 推荐联营",
                fontSize = 14.sp,
                color = colorResource(R.color.color_F40551)
            )
        }
        // isNullOrEmpty is true for a null list, so the tags and their spacer are left out when
        // info or businessTags is null.
        if (!info?.businessTags.isNullOrEmpty()) {
            SpacerV(14.dp)
            CommonTagsRow(info?.businessTags)
        }
        SpacerV(15.dp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only status 1 tints the clock icon grey. Status 0 selects the open label, and every
            // other value, null included, selects the resting label, so a null status shows the
            // resting text next to an untinted icon.
            val status = info?.businessStatus
            val colorFilter =
                if (status == 1) ColorFilter.tint(Color(0xFF555555)) else null
            Image(
                painter = painterResource(R.mipmap.bg_poi_bottom_sheet_time),
                contentDescription = "",
                modifier = Modifier.size(14.dp),
                colorFilter = colorFilter
            )
            SpacerH(4.dp)
            // The open label appends businessHours, or nothing when the hours are absent.
            if (status == 0) {
                Text(
                    text = "营业中 ${info?.businessHours ?: ""}",
                    fontSize = 12.sp,
                    color = Color(0xFF64AA06)
                )
            } else {
                Text(
                    text = "休息中",
                    fontSize = 12.sp,
                    color = Color(0xFF555555)
                )
            }
        }
        SpacerV(14.dp)
        // The three counts are joined with " | ", and a missing count prints as 0. For example,
        // goodsCount 3 with the other two null gives the values 3, 0 and 0.
        Text(
            text = buildAnnotatedString {
                append("${info?.goodsCount ?: 0}个商品")
                append(" | ")
                append("${info?.couponCount ?: 0}个优惠券")
                append(" | ")
                append("${info?.activityCount ?: 0}场活动")
            },
            fontSize = 12.sp,
            color = Color(0xFF888888)
        )
        SpacerV(14.dp)
        // The members strip appears only for a positive count, and a null count is treated as 0.
        if ((info?.jointMemberCount ?: 0) > 0) {
            MembersComponent(info?.jointMemberCount, info?.jointMemberAvatarUrls)
        }
    }
}

@Composable
private fun MembersComponent(
    membersCount: Int?,
    membersHeadUrl: List<String>?
) {
    // The gradient runs the same lavender from 20% to 50% alpha. With no start and end given,
    // linearGradient spans from the top-left to the bottom-right of the strip.
    val brush = Brush.linearGradient(
        colors = listOf(
            Color(0xFFE9E9FF).copy(alpha = 0.2f),
            Color(0xFFE9E9FF).copy(alpha = 0.5f)
        )
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .background(
                brush,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // icon + text
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = R.mipmap.ic_poi_bottom_sheet_shop_vip,
                contentScale = ContentScale.Crop,
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            SpacerH(4.dp)
            Text(
                "品牌推荐官", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
            )
        }
        // Avatars + member count
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A spacing of -8dp makes each 16dp avatar overlap the one before it by half, and the
            // 1dp white border keeps their edges apart. Every URL in the list is drawn, with no
            // cap.
            Row(
                horizontalArrangement = Arrangement.spacedBy((-8).dp),
                verticalAlignment = Alignment.Top
            ) {
                membersHeadUrl?.forEach { url ->
                    CircleAvatar(
                        modifier = Modifier
                            .size(16.dp)
                            .border(1.dp, colorResource(R.color.color_FFFFFF), CircleShape),
                        model = url
                    )
                }
            }
            SpacerH(4.dp)
            // The count text comes from membersCount, not from the number of avatar URLs, so the
            // two can differ.
            Text("共${membersCount ?: 0}位", color = Color.Black, fontSize = 12.sp)
        }
    }
}

@Composable
private fun ShopCardFooter(info: PoiBottomSheetDetailBean.ShopInfo?) {
    val actions = LocalPoiDetailActions.current
    // The location permission is read during composition and decides whether the walking distance
    // or a fixed prompt is shown under the address.
    val isLocationGranted = PermissionHelper.isLocationGranted(LocalContext.current)
    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The address column takes the width left beside the button and keeps 16dp away from it.
        // The address is cut to one line with an ellipsis.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 16.dp)
        ) {
            Text(
                text = info?.address ?: "",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            SpacerV(6.dp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.mipmap.ic_poi_localtion),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
                SpacerH(2.dp)
                if (isLocationGranted) {
                    Text(
                        text = info?.distanceWalkStr ?: "",
                        color = Color(0xFF555555),
                        fontSize = 12.sp
                    )
                } else {
                    Text(
                        "暂未开启位置权限",
                        color = Color(0xFF555555),
                        fontSize = 12.sp
                    )
                }
            }
        }
        // The button is 40dp high, and its 2.9 aspect ratio makes it 116dp wide. Its click calls
        // the same details action as the tap on the whole sheet.
        CommonConfirmBtn(
            modifier = Modifier
                .height(40.dp)
                .aspectRatio(2.9f),
            content = "进入门店",
            onClick = {
                actions.onDetailsClick.invoke(emptyMap())
            },
        )
    }
}
