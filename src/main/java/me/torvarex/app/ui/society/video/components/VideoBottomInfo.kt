/*
 * Builds the overlay drawn at the bottom of a video feed item from one VideoFeedDataBean.Data.
 * VideoBottomInfo shows either a society entry, when there is no relationInfo, or one of four
 * fixed 300 by 54 cards chosen by the type of the first relationInfo entry. After that come an
 * optional address chip, the nickname and up to two lines of content. Clicks go through
 * LocalSocietyVideoActions: the relation card calls openDetail with the whole item, and the
 * society entry calls onSocietyClick. The activity card also takes the last cached device location
 * from LocationManager to show a distance, and the preview functions feed sample data into each
 * card.
 */
package me.torvarex.app.ui.society.video.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatMaxTwoDecimals
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.toFormatDistanceKm
import me.torvarex.app.location.LocationManager
import me.torvarex.app.network.entity.VideoFeedDataBean
import me.torvarex.app.ui.common.components.CircleAvatar
import me.torvarex.app.ui.society.video.LocalSocietyVideoActions

/**
 * Lays the overlay out top to bottom in a Column that uses the caller's modifier. The relation
 * area, the address chip and the content block are each optional, and only the nickname line is
 * always drawn. A LocalSocietyVideoActions provider must exist above this call, since both click
 * paths read it.
 */
@Composable
fun VideoBottomInfo(modifier: Modifier, dataBean: VideoFeedDataBean.Data) {
    // Read once here and captured by the card's click lambda; SocietyEntry reads the same
    // composition local again for its own click.
    val actions = LocalSocietyVideoActions.current

    Column(modifier) {
        // A null relationInfo selects the society path, and that path draws nothing at all when
        // society is also null.
        if (dataBean.relationInfo == null) {
            dataBean.society?.let { SocietyEntry(it) }
        } else {
            // remember keyed on actions and dataBean keeps the same lambda across recompositions,
            // so the click modifier below changes only when the item or the actions object
            // changes.
            val onCardClick = remember(actions, dataBean) { { actions.openDetail(dataBean) } }
            // The click sits on the Box that wraps whichever card is chosen, so tapping a product,
            // NFT, activity or merchant card opens the detail of the whole dataBean rather than of
            // the related entity.
            Box(Modifier.noRippleClick { onCardClick() }) {
                // Only the first relation entry is used and any further entries are ignored; for
                // an empty list, return@Box leaves the lambda early and the box stays empty.
                val relationInfo = dataBean.relationInfo.getOrNull(0) ?: return@Box
                // Each branch also needs its matching payload field: if the type is "MERCHANT" but
                // shop is null, or the type string matches no branch, nothing is drawn. Both
                // "SPU_GOODS" and "DIS_SPU_GOODS" read the disSpuGoods field.
                when (relationInfo.type) {
                    "NFT_GOODS" -> dataBean.nftGoods?.let { NftInfoCard(it) }
                    "SPU_GOODS", "DIS_SPU_GOODS" -> dataBean.disSpuGoods?.let { GoodsInfoCard(it) }
                    "ACTIVITY" -> {
                        // The replay cache is read directly instead of collecting the flow, so
                        // this is a one-off snapshot. A later location emission does not by itself
                        // recompose the card, and an empty cache gives null, which hides the
                        // distance segment in ActivityCardInfo.
                        val location = LocationManager.locationFlow.replayCache.firstOrNull()
                        dataBean.activity?.let {
                            // The LatLng is built latitude first, matching the AMap
                            // LatLng(latitude, longitude) constructor, and is passed through the
                            // parameter named lng.
                            ActivityCardInfo(
                                activity = it,
                                lng = location?.let { locationData -> LatLng(locationData.latitude, locationData.longitude) },
                            )
                        }
                    }
                    "MERCHANT" -> dataBean.shop?.let { MerchantInfoCard(it) }
                }
            }
        }

        // takeIf drops empty and whitespace-only addresses and the safe call drops null. The
        // spacer sits inside the let, so no gap is left when the chip is hidden.
        dataBean.address?.takeIf { it.isNotBlank() }?.let { address ->
            SpacerV(14.dp)
            // The background is applied before the padding, so the translucent rounded fill also
            // covers the 8dp by 6dp inset around the icon and text.
            Row(
                Modifier.background(Color(0xFF888888).copy(alpha = 0.4f),
                    RoundedCornerShape(6.dp)).padding(8.dp, 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(R.mipmap.ic_activity_square_location),
                    contentDescription = "", modifier = Modifier.size(16.dp))
                SpacerH(2.dp)
                // One line with ellipsis keeps a long address on a single row; the chip has no
                // width limit of its own, so it can grow to the Column's width.
                Text(text = address, color = colorResource(R.color.color_FFFFFF), fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
        }

        SpacerV(14.dp)
        // The nickname line is unconditional, and the template inserts whatever nickName holds
        // after the @ sign.
        Text(text = "@${dataBean.nickName}", color = Color.White, fontSize = 18.sp,
            fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
        // The content segments are joined with no separator, and a null segment or null content
        // adds nothing. For segments "Hi ", null and "there" the result is "Hi there"; a null list
        // gives an empty string.
        val content = dataBean.contentFormat?.joinToString("") { it?.content ?: "" }.orEmpty()
        // The spacer and the text are skipped together when the joined text is empty, so the
        // column ends at the nickname without a trailing gap.
        if (content.isNotEmpty()) {
            SpacerV(14.dp)
            Text(text = content, color = Color.White, fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 2)
        }
    }
}

/**
 * The previews exist only for the IDE. They pass sample values positionally, so they follow each
 * data class's constructor parameter order and must be updated if that order changes.
 */
@Preview(showBackground = true)
@Composable
private fun NftInfoCardPreview() {
    // The long name string exercises the title ellipsis next to the holder count.
    NftInfoCard(
        VideoFeedDataBean.Data.NftGoods(
            "",
            "",
            "https://example.com/image.png",
            888,
            1234.0,
            "超超超超超超长的NFT名称",
            199.99,
            99.99,
            0,
            0,
        )
    )
}

@Preview(showBackground = true)
@Composable
private fun GoodsInfoCardPreview() {
    GoodsInfoCard(
        VideoFeedDataBean.Data.DisSpuGoods(
            "",
            "https://example.com/image.png",
            "超超超超超超长的商品名称",
            null,
            "",
            999,
            199.99,
            99.99,
            10,
        )
    )
}

@Preview(showBackground = true)
@Composable
private fun ActivityCardInfoPreview() {
    // Four avatar URLs are supplied so the preview shows the three-avatar cap in ActivityCardInfo,
    // and a non-null lng makes the distance segment appear.
    ActivityCardInfo(
        activity = VideoFeedDataBean.Data.SocietyActivity(
            latitude = 39.908692,
            longitude = 116.397477,
            mediaRes = listOf(
                VideoFeedDataBean.Data.SocietyActivity.MediaRe(
                    path = "https://example.com/image.png"
                )
            ),
            name = "这是一个很长的活动名称用来测试省略号",
            userAttendCount = 123,
            userAvaterList = listOf(
                "https://example.com/avatar1.png",
                "https://example.com/avatar2.png",
                "https://example.com/avatar3.png",
                "https://example.com/avatar4.png",
            )
        ),
        lng = LatLng(39.99999, 116.49999),
    )
}

@Preview(showBackground = true)
@Composable
private fun MerchantInfoCardPreview() {
    MerchantInfoCard(
        VideoFeedDataBean.Data.Shop(
            3,
            "",
            "",
            15,
            120,
            "https://example.com/logo.png",
            "Super Store",
            4.5,
        )
    )
}

/**
 * Compact row for the society attached to the video, used only when there is no relation card. A
 * 38dp cover sits on the left; on the right is a two-row column, with the name row at the top and
 * the location and online row at the bottom.
 */
@Composable
private fun SocietyEntry(society: VideoFeedDataBean.Data.Society) {
    val actions = LocalSocietyVideoActions.current
    // The click is silently dropped unless both id and coverImage are present, because
    // onSocietyClick takes both. A society whose cover falls back to the default image is
    // therefore not clickable.
    val onClick = remember(society, actions) {
        {
            // Copied into locals so the null checks below smart-cast them to non-null for the
            // call.
            val id = society.id
            val coverImage = society.coverImage
            if (id != null && coverImage != null) {
                actions.onSocietyClick(id, coverImage)
            }
        }
    }

    // The 54dp height minus 8dp padding on each side leaves 38dp, exactly the cover size, so the
    // right-hand column's SpaceBetween spans the cover's height.
    Row(
        modifier = Modifier
            .size(300.dp, 54.dp)
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
            .padding(8.dp)
            .noRippleClick { onClick() },
        verticalAlignment = Alignment.Top,
    ) {
        // A null coverImage falls back to a bundled mipmap resource id, which AsyncImage accepts
        // as a model just like a URL string.
        AsyncImage(
            model = society.coverImage ?: R.mipmap.ic_society_square_default,
            contentDescription = "",
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(21))
                .border(0.5.dp, Color.White, RoundedCornerShape(21)),
            contentScale = ContentScale.Crop
        )
        SpacerH(8.dp)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the icon-and-name group all the width left after the trailing
                // entry icon, so a long name ellipsizes instead of pushing the icon out.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(society.type?.icon ?: R.mipmap.ic_society_logo),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )

                    SpacerH(4.dp)

                    Text(
                        text = society.name ?: "",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                Image(
                    painter = painterResource(R.mipmap.ic_society_moments_entry),
                    contentDescription = ""
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_square_location),
                    contentDescription = "",
                    modifier = Modifier.size(10.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
                SpacerH(2.dp)
                Text(
                    text = society.address ?: "",
                    modifier = Modifier.widthIn(max = 140.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                SpacerH(12.dp)

                Image(
                    painter = painterResource(R.mipmap.ic_square_online),
                    contentDescription = "",
                    modifier = Modifier.size(10.dp)
                )
                SpacerH(4.dp)
                Text(
                    text = "${society.memberCount ?: 0}人在线",
                    color = Color.White,
                    fontSize = 10.sp,
                )
            }
        }
    }
}

/**
 * Product card that shares its layout with the other relation cards: a 300 by 54 frame, a 38dp
 * image, a tag icon and two text rows, so any of them can fill the same slot. Prices here are
 * shown as received.
 */
@Composable
private fun GoodsInfoCard(goods: VideoFeedDataBean.Data.DisSpuGoods) {
    val cardWidth = 300.dp
    val cardHeight = 54.dp

    Row(
        modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = goods.goodsImage,
            contentDescription = null,
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
        )

        SpacerH(8.dp)

        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.mipmap.ic_video_tag_goods),
                    contentDescription = null,
                    modifier = Modifier.size(width = 36.dp, height = 16.dp),
                )

                SpacerH(4.dp)

                // weight with fill = false lets the name shrink and ellipsize when the row is full
                // but not stretch when it is short. This keeps the sold count right after the name
                // and always visible.
                Text(
                    modifier = Modifier.weight(weight = 1f, fill = false),
                    text = goods.goodsName ?: "",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // A missing order count shows as 0.
                Text(
                    text = "· 已售${goods.orderCount ?: 0}",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 12.sp,
                )
            }

            SpacerV(4.dp)

            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_video_like_thumb),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp)
                )
                SpacerH(2.dp)
                Text(
                    text = "${goods.promoterCount ?: 0}个达人推荐",
                    color = Color(0xFFFFD254),
                    fontSize = 12.sp,
                )

                VerticalDivider(
                    modifier = Modifier.padding(horizontal = 8.dp).height(10.dp),
                    thickness = 1.dp,
                    color = Color.White.copy(alpha = 0.3f),
                )

                // formatMaxTwoDecimals is applied to the raw price with no scaling, unlike
                // NftInfoCard, and a null price shows "0".
                val priceText = goods.price?.formatMaxTwoDecimals() ?: "0"
                Text(
                    text = "¥ $priceText",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )

                SpacerH(6.dp)
                // The original price is drawn smaller, dimmer and struck through. It is shown even
                // when null, as "¥ 0".
                val origPriceText = goods.originalPrice?.formatMaxTwoDecimals() ?: "0"
                Text(
                    text = "¥ $origPriceText",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    textDecoration = TextDecoration.LineThrough,
                )
            }
        }
    }
}

/**
 * NFT card with the same frame as GoodsInfoCard. Its second row starts with the holder income, and
 * both prices are divided before formatting.
 */
@Composable
private fun NftInfoCard(goods: VideoFeedDataBean.Data.NftGoods) {
    val cardWidth = 300.dp
    val cardHeight = 54.dp
    Row(
        modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = goods.coverUrl,
            contentDescription = null,
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
        )

        SpacerH(8.dp)

        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.mipmap.ic_video_tag_nft),
                    contentDescription = null,
                    modifier = Modifier.size(width = 36.dp, height = 16.dp),
                )

                SpacerH(4.dp)

                Text(
                    modifier = Modifier.weight(weight = 1f, fill = false),
                    text = goods.name ?: "",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                // A missing holderCount shows as 0.
                Text(
                    text = "· ${goods.holderCount ?: 0}人持有",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 12.sp,
                )
            }

            SpacerV(4.dp)

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The holder income is formatted as received and is not divided by 100, unlike the
                // two prices that follow.
                val incomeText = goods.holderTotalIncome?.formatMaxTwoDecimals() ?: "0"
                Text(
                    text = "给持有者带来¥${incomeText}收益",
                    color = Color(0xFFFFD254),
                    fontSize = 12.sp,
                )

                VerticalDivider(
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .height(10.dp),
                    thickness = 1.dp,
                    color = Color.White.copy(alpha = 0.3f),
                )

                // NFT prices arrive scaled by 100
                val priceText = goods.price?.div(100)?.formatMaxTwoDecimals() ?: "0"
                Text(
                    text = "¥ $priceText",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )

                SpacerH(6.dp)
                // orgPrice goes through the same division as price, so a raw 19900 is formatted as
                // 199. A null value skips both calls through the safe calls and shows "0".
                val origPriceText = goods.orgPrice?.div(100)?.formatMaxTwoDecimals() ?: "0"
                Text(
                    text = "¥ $origPriceText",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    textDecoration = TextDecoration.LineThrough,
                )
            }
        }
    }
}

/**
 * Activity card. lng is the device position or null, and the distance in the title row depends on
 * it; the second row shows up to three overlapping attendee avatars and the sign-up count.
 */
@Composable
private fun ActivityCardInfo(activity: VideoFeedDataBean.Data.SocietyActivity, lng: LatLng?) {
    val cardWidth = 300.dp
    val cardHeight = 54.dp
    Row(
        modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The first media entry's path is the cover. A null list, an empty list or a null path all
        // give a null model, so no image is loaded.
        AsyncImage(
            model = activity.mediaRes?.firstOrNull()?.path,
            contentDescription = null,
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
        )

        SpacerH(8.dp)

        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.mipmap.ic_video_tag_activity),
                    contentDescription = null,
                    modifier = Modifier.size(width = 36.dp, height = 16.dp),
                )

                SpacerH(4.dp)

                Text(
                    modifier = Modifier.weight(weight = 1f, fill = false),
                    text = activity.name ?: "",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                // AMapUtils.calculateLineDistance returns the straight-line distance in metres.
                // The whole segment is shown only when a device location is known and the
                // activity has both a latitude and a longitude.
                val activityLat = activity.latitude
                // Copied into locals so both coordinates smart-cast to non-null inside the if.
                val activityLng = activity.longitude
                if (lng != null && activityLat != null && activityLng != null) {
                    // This text has no weight, so the name before it (weight with fill = false)
                    // shrinks first and the distance stays visible.
                    Text(
                        text = "· ${
                            AMapUtils.calculateLineDistance(
                                lng,
                                LatLng(
                                    activityLat,
                                    activityLng,
                                )
                            ).toFormatDistanceKm()
                        }",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 12.sp,
                    )
                }
            }

            SpacerV(4.dp)

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Negative spacing overlaps neighbouring avatars by 6dp, so three 14dp avatars
                // span 14 × 3 − 6 × 2 = 30dp. The white circular border keeps the overlapped edges
                // apart visually.
                Row(
                    horizontalArrangement = Arrangement.spacedBy((-6).dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // take(3) caps the stack at three even when more URLs arrive. A null list
                    // draws no avatars, but the spacer and the count still show.
                    activity.userAvaterList?.take(3)?.forEach {
                        CircleAvatar(
                            modifier = Modifier
                                .size(14.dp)
                                .border(
                                    1.dp,
                                    colorResource(R.color.color_FFFFFF),
                                    CircleShape
                                ),
                            model = it,
                        )
                    }
                }

                SpacerH(4.dp)

                Text(
                    text = "${activity.userAttendCount ?: 0}人已报名",
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * Merchant card. The title row shows the shop name and rating, and the second row shows three
 * counts separated by thin dividers.
 */
@Composable
private fun MerchantInfoCard(shop: VideoFeedDataBean.Data.Shop) {
    val cardWidth = 300.dp
    val cardHeight = 54.dp

    Row(
        modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = shop.logoResUrl,
            contentDescription = null,
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
        )

        SpacerH(8.dp)

        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.mipmap.ic_video_tag_merchant),
                    contentDescription = null,
                    modifier = Modifier.size(width = 36.dp, height = 16.dp),
                )

                SpacerH(4.dp)

                Text(
                    modifier = Modifier.weight(weight = 1f, fill = false),
                    text = shop.name ?: "",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                Text(
                    text = "· ${shop.rate ?: 0.0}分",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 12.sp,
                )
            }

            SpacerV(4.dp)

            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each count falls back to 0, so all three segments and both dividers are always
                // drawn.
                Text(
                    text = "${shop.goodsCount ?: 0}个商品",
                    color = Color.White,
                    fontSize = 12.sp,
                )

                // The divider's height is fixed at 10dp in its modifier, which makes it a short
                // bar centred in the row rather than a full-height line.
                VerticalDivider(
                    modifier = Modifier.padding(horizontal = 8.dp).height(10.dp),
                    thickness = 1.dp,
                    color = Color.White.copy(alpha = 0.3f),
                )

                Text(
                    text = "${shop.couponCount ?: 0}个优惠券",
                    color = Color.White,
                    fontSize = 12.sp,
                )

                VerticalDivider(
                    modifier = Modifier.padding(horizontal = 8.dp).height(10.dp),
                    thickness = 1.dp,
                    color = Color.White.copy(alpha = 0.3f),
                )

                Text(
                    text = "${shop.activityCount ?: 0}场活动",
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
