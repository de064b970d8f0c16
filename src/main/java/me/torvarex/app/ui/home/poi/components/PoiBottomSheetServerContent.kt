/*
 * Renders the body of a POI bottom sheet for a service post. The body has a 220dp header row with
 * media on the left and the title, tags, price, counts and text on the right, then a comments
 * marquee, then a footer with the provider's profile and a contact button. Every field comes from
 * nullable beans and falls back to an empty string, zero or "0.00", so the layout still renders
 * when contentInfo or societyInfo is null. The whole sheet and the contact button both call
 * onDetailsClick with an empty map on the actions object read from LocalPoiDetailActions.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatMaxTwoDecimals
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.ui.common.components.CircleAvatar

/**
 * Splits the height into a weighted upper region and the footer built by
 * BottomSheetFooterContainer, which keeps only the space its own content needs.
 */
@Composable
fun PoiBottomSheetServerContent(
    contentInfo: PoiBottomSheetDetailBean.ContentInfo?,
    societyInfo: PoiBottomSheetDetailBean.SocietyInfo?,
) {
    val dispatch = LocalPoiDetailActions.current
    // A click anywhere on the sheet sends the same onDetailsClick(emptyMap()) as the contact
    // button in ServerCardFooter.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .noRippleClick(click = {
                dispatch.onDetailsClick(emptyMap())
            }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this column all the height the footer leaves, which the fixed header
        // row and the marquee Box then share.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 0.dp)
                    .fillMaxWidth()
                    .height(220.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // fillMaxHeight with aspectRatio(3f / 4f) ties the media width to the 220dp row
                // height: 220 × 3 / 4 = 165dp wide. A missing type or code becomes an empty
                // string, while a null media list is passed through as null.
                ServerMedia(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(3f / 4f),
                    mediaList = contentInfo?.mediaResList,
                    type = contentInfo?.mediaType ?: "",
                    code = contentInfo?.code ?: ""
                )
                SpacerH(16.dp)
                // weight(1f) gives this column the width left after the 165dp media, the 16dp
                // spacer and the 16dp padding on each side.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // weight(1f, false) lets the details shrink so LocationAndTimeRow below still
                    // fits in the 220dp, but does not stretch them when their content is shorter.
                    ServerDetailsColumn(
                        Modifier
                            .weight(1f, false)
                            .fillMaxWidth(),
                        contentInfo?.title ?: "",
                        contentInfo?.supplyDemandInfo,
                        contentInfo?.textContent,
                    )
                    SpacerV(14.dp)
                    LocationAndTimeRow(
                        contentInfo?.address ?: "",
                        contentInfo?.createTimeFormatStr ?: ""
                    )
                }
            }
            // Takes whatever height remains below the 220dp header and centres the marquee
            // vertically at the start edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.CenterStart
            ) {
                CommentsMarquee(contentInfo?.commentInfoList)
            }
        }
        // societyInfo goes to the container, and the lambda fills it with the provider row and the
        // contact button.
        BottomSheetFooterContainer(societyInfo) {
            ServerCardFooter(contentInfo?.serviceProvider)
        }
    }
}

/**
 * The title is kept to one ellipsized line. Tags appear only when the list is non-null and
 * non-empty, so an empty list leaves no stray 10dp gap.
 */
@Composable
private fun ServerDetailsColumn(
    modifier: Modifier,
    title: String,
    supplyDemandInfo: PoiBottomSheetDetailBean.ContentInfo.SupplyDemandInfo?,
    textContent: String?
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier,
            text = title,
            color = Color(0xFF343434),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        supplyDemandInfo?.serviceTags?.let { tags ->
            if (tags.isNotEmpty()) {
                SpacerV(10.dp)
                CommonTagsRow(tags)
            }
        }
        SpacerV(10.dp)
        // Falls back to the literal "0.00" when either supplyDemandInfo or its price is null;
        // otherwise formatMaxTwoDecimals decides the string.
        val price = supplyDemandInfo?.price?.formatMaxTwoDecimals() ?: "0.00"
        // Only the currency sign gets the 14sp span. The appended amount inherits the Text's 20sp,
        // SemiBold and condensed font, so the sign renders smaller than the number.
        val priceText = buildAnnotatedString {
            // 前面的 ¥ 用小一点的字号
            withStyle(style = SpanStyle(fontSize = 14.sp)) {
                append("¥ ")
            }
            append(price)
        }
        Text(
            modifier = Modifier,
            text = priceText,
            color = Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily(Font(R.font.robotocondensed)),
        )

        SpacerV(6.dp)
        // 人数信息
        val people = supplyDemandInfo?.pastClientCount ?: 0
        // Both counts default to 0. For example, 3 past clients and 7 consultations render as
        // "3人合作过 · 7人咨询过".
        val asked  = supplyDemandInfo?.consultationLeadsCount ?: 0

        Text(
            modifier = Modifier,
            text = "${people}人合作过 · ${asked}人咨询过",
            fontSize = 12.sp,
            color = Color(0xFF555555)
        )
        // The body text is skipped when null or empty. It has no maxLines, so it wraps freely and
        // is clipped with an ellipsis only by the height its weighted parent allows.
        if (!textContent.isNullOrEmpty()) {
            SpacerV(14.dp)
            Text(
                text = textContent ?: "",
                color = Color(0xFF333333),
                fontSize = 15.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The RowScope receiver is what permits weight(1f, false), so this block gives up width to the
 * contact button instead of pushing it off the row. IntrinsicSize.Min makes the text column
 * exactly as tall as the taller of the 40dp avatar and the two text rows, so SpaceBetween pins the
 * name row to the top and the tags to the bottom.
 */
@Composable
private fun RowScope.ServerPostUserInfo(provider: PoiBottomSheetDetailBean.ContentInfo.ServiceProvider?) {
    Row(
        modifier = Modifier
            .weight(1f, false)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircleAvatar(
            Modifier
                .size(40.dp),
            provider?.userAvatar
        )
        SpacerH(8.dp)
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, false) lets a long nickname shrink and ellipsize while the gender,
                // age and IP text beside it keeps its full width.
                Text(
                    modifier = Modifier.weight(1f, false),
                    text = provider?.nickname ?: "",
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                SpacerH(8.dp)
                Text(
                    modifier = Modifier,
                    text = "${provider?.gender ?: ""}·${provider?.age ?: ""}·IP${provider?.ipAddress ?: ""}",
                    fontSize = 12.sp,
                    color = Color(0xFF555555)
                )
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each count defaults to 0 when the provider or that field is null. The
                // spacedBy(4.dp) arrangement provides the gaps between chips.
                PostUserTags("${provider?.nftCount ?: 0}个数资")
                PostUserTags("${provider?.societyCount ?: 0}个社群")
                PostUserTags("${provider?.followerCount ?: 0}个粉丝")
            }
        }
    }
}

/**
 * A small chip with a 0.5dp light grey border and 4dp corners around 10sp text.
 */
@Composable
private fun PostUserTags(content: String) {
    Box(
        modifier = Modifier
            .border(0.5.dp, Color(0xFFCCCCCC), RoundedCornerShape(4.dp))
            .padding(horizontal = 4.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier,
            text = content,
            color = Color(0xFF333333),
            fontSize = 10.sp,
        )
    }
}

/**
 * SpaceBetween pushes the provider block to the start and the contact button to the end. The 6dp
 * spacer keeps them apart when the provider block has shrunk to its limit.
 */
@Composable
private fun ServerCardFooter(provider : PoiBottomSheetDetailBean.ContentInfo.ServiceProvider?) {
    val dispatch = LocalPoiDetailActions.current
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ServerPostUserInfo(provider)
        SpacerH(6.dp)
        // RoundedCornerShape(50) rounds each corner by 50 percent, which gives a pill shape. Its
        // click sends the same empty-map onDetailsClick as the sheet itself.
        Box(
            modifier = Modifier
                .background(Color.Black, RoundedCornerShape(50))
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .noRippleClick(click = {
                    dispatch.onDetailsClick(emptyMap())
                }),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier,
                    text = "联系TA",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                Image(
                    painter = painterResource(R.mipmap.ic_right_arrow),
                    contentDescription = "",
                    modifier = Modifier.size(14.dp)
                )
            }
        }
    }
}
