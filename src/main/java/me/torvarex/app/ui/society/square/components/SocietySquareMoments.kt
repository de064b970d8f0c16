/*
 * Builds Jetpack Compose pieces for a feed of society "moments". SquareMomentsItem lays out one
 * entry: a cover image with a frame drawn over it, a name row, a tinted card, a time footer and a
 * divider. The card's body comes from SquareMomentsItemColumnContent(item), and each click goes to
 * a handler made by a SquareMomentsItem*Click call from actions and item. The other public card
 * bodies cover media, member, watch, level-up, activity sign-up, activity, NFT and creation
 * moments. All of them except the media card start with the shared SocietySquareMomentsCommonTitle
 * row and then read their optional bean through safe calls. The two private values at the top set
 * the tint and corner shape that SocietySquareMomentsColumn gives to every card.
 */
package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.ui.common.components.defaultPlaceHolder
import me.torvarex.app.ui.society.square.SocietySquareActions
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import kotlin.collections.emptyList
import me.torvarex.app.ui.common.components.CircleAvatar
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import me.torvarex.app.common.ext.momentsTitleWithNum

/**
 * Tint used only by SocietySquareMomentsColumn for the moment card. It is kept at file level with
 * the shape below so that every card shares one value.
 */
private val commonMomentsBgColor = Color(0xFFEAEDF4)

/**
 * The top-start corner is 4dp and the other three are 12dp. The corner closest to the name row
 * above the card is therefore sharper than the rest.
 */
private val commonMomentsBgShape = RoundedCornerShape(
    topStart = 4.dp,
    topEnd = 12.dp,
    bottomEnd = 12.dp,
    bottomStart = 12.dp
)

/**
 * Lays out one feed entry in a ConstraintLayout because the frame image must overlap the cover and
 * the text column must anchor to the cover. No other layout here can do that.
 */
@Composable
fun SquareMomentsItem(
    item: SocietySquareMomentsBean.SocietySquareMomentsItem,
    actions: SocietySquareActions
) {
    ConstraintLayout(modifier = Modifier.fillMaxWidth())
    {
        // Three refs: the cover, the frame centred on the cover, and the text column tied to the
        // cover's top and end.
        val (avatarTopRef, avatarBottomRef, centerRef) = createRefs()

        // The cover's constrainAs block is empty, so it keeps the layout's default top-start spot
        // and is the anchor the other two refs depend on. clip comes after size, so the 38dp box
        // gets 8dp rounded corners.
        AsyncImage(model = item.coverImage,
            contentDescription = "",
            modifier = Modifier
                .size(38.dp)
                .constrainAs(avatarTopRef) {
                }
                .clip(RoundedCornerShape(8.dp))
                .noRippleClick(click = SquareMomentsItemCoverClick(actions, item)),
            placeholder = defaultPlaceHolder(),
            contentScale = ContentScale.Crop
        )

        // The frame is 63dp and the cover is 38dp. centerTo keeps their centres equal, so the
        // frame reaches (63 - 38) / 2 = 12.5dp past each edge of the cover. It is declared after
        // the cover and so draws over it.
        AsyncImage(
            model = item.avatarFrameUrl,
            contentDescription = "",
            modifier = Modifier
                .size(63.dp)
                .constrainAs(avatarBottomRef) {
                    centerTo(avatarTopRef)
                }
        )

        // The column has only top and start links, so it starts at the cover's end, lines up with
        // the cover's top and sizes itself to its content. A tap on it goes to the handler from
        // SquareMomentsItemNameClick.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .constrainAs(centerRef) {
                    top.linkTo(avatarTopRef.top)
                    start.linkTo(avatarTopRef.end)
                }
                .noRippleClick(click = SquareMomentsItemNameClick(actions, item)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Name row: a 16dp type icon, the society name cut to one line with an ellipsis, then
            // a 20dp level badge.
            Row(verticalAlignment = Alignment.CenterVertically)
            {
                AsyncImage(
                    model = item.getTypeIcon(),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                )
                SpacerH(4.dp)
                // A null societyName shows as empty text, so the row keeps its icons and spacing
                // even when there is no name.
                Text(
                    text = item.societyName ?: "",
                    color = colorResource(R.color.color_333333),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis)

                SpacerH(2.dp)
                AsyncImage(
                    model = item.levelImageUrl,
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                )

            }

            // The card after this spacer wraps the composable that
            // SquareMomentsItemColumnContent(item) returns and invokes it inside the content
            // lambda. The card has its own click handler, separate from the column's name click.
            SpacerV(8.dp)
            //点击背景

            SocietySquareMomentsColumn(
                onCardClick = SquareMomentsItemColumnClick(item, actions),
                content = { SquareMomentsItemColumnContent(item).invoke() }
            )
            // A null messageCreateTime becomes an empty string, so the footer still draws its
            // entry icon and stays clickable.
            SpacerV(10.dp)

            //时间
            SocietySquareMomentsFooter(item.messageCreateTime ?: "", onClick = SquareMomentsItemFooterClick(actions, item))

            // Ends each entry with a divider so that stacked entries are separated.
            SocietySquareMomentsDivider()

        }


    }


}

/**
 * One full-width row. SpaceBetween pushes the time to the start and the entry icon to the end, and
 * the whole width forwards taps to onClick through a wrapping lambda.
 */
@Composable
internal fun SocietySquareMomentsFooter(
    time: String,
    onClick: () -> Unit
){
    // fillMaxWidth is needed here; without it SpaceBetween would have no spare width and the icon
    // would sit right next to the time.
    Row(
        modifier = Modifier.fillMaxWidth().noRippleClick { onClick() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = time,
            color = colorResource(R.color.color_888888),
            fontSize = 12.sp
        )
        Image(
            painter = painterResource(R.mipmap.ic_society_moments_entry),
            contentDescription = ""
        )
    }
}

/**
 * Tinted container for a moment body. The modifier order matters: the background is set before
 * both paddings, so the tint covers the 12dp sides, the 10dp top and the 12dp bottom.
 */
@Composable
internal fun SocietySquareMomentsColumn(
    content: @Composable () -> Unit,
    onCardClick: () -> Unit
) {
    // noRippleClick comes after the paddings in the chain, so it is given the inset content bounds
    // and not the whole tinted area.
    Column(
        modifier = Modifier
            .wrapContentSize()
            .background(commonMomentsBgColor, commonMomentsBgShape)
            .padding(horizontal = 12.dp)
            .padding(top = 10.dp, bottom = 12.dp)
            .noRippleClick(click = onCardClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        content()
    }
}

/**
 * Media moment: a header row with an 18dp round icon and the title, then a strip of thumbnails
 * that scrolls sideways.
 */
@Composable
fun SocietySquareMediaMoments(
    icon: String,
    title: String?,
    channelPinTopContent: SocietySquareMomentsBean.ChannelPinTopContent?
) {
    // Remembered so the strip keeps its scroll offset across recompositions.
    val state = rememberScrollState()
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircleAvatar(
            modifier = Modifier.size(18.dp),
            model = icon
        )
        SpacerH(4.dp)
        Text(
            text = title ?: "",
            color = colorResource(R.color.color_000000),
            fontSize = 14.sp
        )
    }
    SpacerV(10.dp)
    // fixedSize is the thumbnail edge when there are several items. spaceSize is used both as the
    // gap between thumbnails and as their corner radius.
    val fixedSize = 88.dp
    val spaceSize = 8.dp

    // horizontalScroll lets the row grow wider than the screen. Each extra thumbnail adds 88 + 8 =
    // 96dp, so five items need 5 * 88 + 4 * 8 = 472dp.
    Row(
        modifier = Modifier
            .horizontalScroll(state),
        horizontalArrangement = Arrangement.spacedBy(spaceSize),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // If channelPinTopContent or its mediaUrlList is null, the row has no children and only
        // the header shows.
        channelPinTopContent?.mediaUrlList?.forEach {
            Box(contentAlignment = Alignment.TopStart) {
                // Size depends on the list length: a list of one url gives one 110dp image, and
                // two or more urls give 88dp images each. The null size falls back to 0, which
                // chooses 88dp.
                AsyncImage(
                    model = it,
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            if ((channelPinTopContent.mediaUrlList?.size ?: 0) == 1) {
                                110.dp
                            } else {
                                fixedSize
                            }
                        )
                        .clip(RoundedCornerShape(spaceSize)),
                    placeholder = painterResource(id = R.mipmap.ic_launcher),
                    contentScale = ContentScale.Crop
                )
                // The tag appears only when mediaType equals "VIDEO". It goes on every thumbnail
                // of that moment, after the image inside the Box so it draws on top, aligned
                // top-end with 4dp insets.
                if (channelPinTopContent?.mediaType == "VIDEO") {//视频标签
                    Image(
                        painter = painterResource(R.mipmap.ic_society_square_video_tag),
                        "", Modifier
                            .padding(top = 4.dp, end = 4.dp)//设置tag图标上边和右边的间距
                            .size(18.dp)
                            .align(Alignment.TopEnd)
                    )
                }
            }
        }
    }
}

/**
 * Member moment: the shared title, then stacked avatars with memberCount shown on the last one.
 */
@Composable
fun SocietyMemberMoments(
    icon: Int,
    title: String,
    memberIncrease: SocietySquareMomentsBean.MemberIncrease?
) {
    SocietySquareMomentsCommonTitle(iconResId = icon, title = title)
    SpacerV(10.dp)
    // A null bean or a null avatar list gives an empty list, so SocietySquareMomentsAvatarList
    // draws nothing and the count is never shown.
    val avatars = memberIncrease?.userAvatarList ?: emptyList()
    SocietySquareMomentsAvatarList(list = avatars, count = memberIncrease?.memberCount)
}

/**
 * Same layout as the member moment, but reads PageView and puts viewCount on the last avatar.
 */
@Composable
fun SocietyWatchMoments(
    icon: Int,
    title: String,
    pageView: SocietySquareMomentsBean.PageView?
) {
    SocietySquareMomentsCommonTitle(iconResId = icon, title = title)
    SpacerV(10.dp)
    // A null pageView or userAvatarList gives an empty list, which draws no avatars.
    val avatars = pageView?.userAvatarList ?: emptyList()
    SocietySquareMomentsAvatarList(list = avatars, count = pageView?.viewCount)
}

// Level-up moments: shows the previous and the current level badges with an arrow between them.
@Composable
internal fun SocietyLevelUpMoments(
    icon: Int,
    title: String,
    levelUpgrade: SocietySquareMomentsBean.LevelUpgrade?
) {
    // Passed by position; the order is icon, then title.
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // The paddings are applied after wrapContentSize, so they inset the badges within the row's
    // own size.
    Row(
        modifier = Modifier
            .wrapContentSize()
            .padding(horizontal = 12.dp)
            .padding(top = 6.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Previous level: a 50dp badge over its label. The label comes from a string template over
        // preLevel.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AsyncImage(
                model = levelUpgrade?.preLevelImageUrl,
                contentDescription = "",
                modifier = Modifier.size(50.dp)
            )
            Text(
                text = "LV.${levelUpgrade?.preLevel}",
                color = colorResource(R.color.color_000000),
                fontSize = 12.sp,
                fontFamily = FontFamily(Font(R.font.shuheiti, weight = FontWeight.Bold))
            )
        }

        // The arrow sits between the two badge columns, and spacedBy(8.dp) sets the gap on both
        // sides.
        Image(
            painter = painterResource(R.mipmap.ic_society_moments_levelup_arrow),
            contentDescription = "",
            modifier = Modifier.size(40.dp))

        // Current level, built the same way as the previous-level column but from nowLevelImageUrl
        // and nowLevel.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AsyncImage(
                model = levelUpgrade?.nowLevelImageUrl,
                contentDescription = "",
                modifier = Modifier.size(50.dp)
            )
            Text(
                text = "LV.${levelUpgrade?.nowLevel}",
                color = colorResource(R.color.color_000000),
                fontSize = 12.sp,
                fontFamily = FontFamily(Font(R.font.shuheiti, weight = FontWeight.Bold))
            )
        }

    }
}

// Draws one activity sign-up card: the header title, the cover image, the
// activity name, the avatars of people who signed up and the sign-up count.
@Composable
internal fun SocietySquareActivityPeopleMoments(
    icon: Int,
    title: String,
    activitySignup: SocietySquareMomentsBean.ActivitySignup?
) {

    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // IntrinsicSize.Min gives the row the smallest height its children need, in practice the 72dp
    // image. fillMaxHeight on the column can then reach that height, and SpaceBetween pins the
    // name to the top and the sign-up row to the bottom.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(8.dp))
    ) {

        // 配图
        AsyncImage(
            model = activitySignup?.activityImageUrl?.firstOrNull(),
            contentDescription = "",
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
        // Title
        Column(
            modifier = Modifier
                .padding(vertical = 7.dp, horizontal = 10.dp)
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // Up to two lines at a 17sp line height, then an ellipsis. A null activityName shows
            // as empty text.
            Text(
                color = colorResource(R.color.color_000000),
                text = activitySignup?.activityName ?: "",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            // --------------------------------------------------------------------------------
            // -----       已报名                                                      -----
            // --------------------------------------------------------------------------------
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Negative spacing overlaps the avatars by 8dp, and take(3) keeps at most the
                // first three. Three 18dp avatars take 3 * 18 - 2 * 8 = 38dp. The 1dp white ring
                // keeps the overlapping ones apart.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy((-8).dp)
                ) {
                    activitySignup?.userAvatarList?.take(3)?.forEach { avatar ->
                        CircleAvatar(
                            modifier = Modifier
                                .size(18.dp)
                                .border(1.dp, colorResource(R.color.color_FFFFFF), CircleShape),
                            model = avatar
                        )
                    }
                }
                // Extra 4dp on top of the outer spacedBy(4.dp), so the avatars and the count are
                // 8dp apart.
                SpacerH(4.dp)
                // The first branch is chosen only when isLimit is 1, which means activitySignup is
                // not null there. With signupCount 5 it reads "5人/不限". Any other value, null
                // included, gives "signupCount/limitCount人", for example 5 and 20 give "5/20人".
                val text = if (activitySignup?.isLimit == 1) {
                    "${activitySignup.signupCount}人/不限"
                } else {
                    "${activitySignup?.signupCount}/${activitySignup?.limitCount}人"
                }
                Text(
                    text = AnnotatedString(text),
                    color = colorResource(R.color.color_888888),
                    fontSize = 12.sp
                )
            }
        }
    }
}

// Draws the activity card in the society square: a title row, a spacer, then a
// rounded row holding the activity's image and its name.
@Composable
fun SocietySquareActivityMoments(icon: Int, title: String, publishAc: SocietySquareMomentsBean.PublishAc?) {
    // Activity card: the title row, then a white rounded row with the first activity image and the
    // activity name.
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // IntrinsicSize.Min with fillMaxHeight on the Box makes the Box as tall as the 72dp image, so
    // CenterStart centres the name vertically beside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(8.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the first image is used. An empty or null list gives a null model, and the 72dp
        // slot still keeps its space.
        AsyncImage(
            model = publishAc?.activityImageUrl?.firstOrNull(),
            contentDescription = "",
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        // weight(1f) gives the name all the width the image leaves, and the 10dp padding applies
        // inside that share.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // A null activityName shows as empty text.
            Text(
                text = publishAc?.activityName ?: "",
                color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Card for an NFT drop: title row, then the cover image beside the NFT name.
@Composable
fun SocietySquareNftMoments(icon: Int, title: String, dropNft: SocietySquareMomentsBean.DropNft?) {
    // NFT card: the title row, then the cover image beside the NFT name in a white rounded row.
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    // Same intrinsic-height setup as the activity card, so the name box matches the 72dp cover and
    // its text is centred vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(
                colorResource(R.color.color_FFFFFF), shape = RoundedCornerShape(8.dp),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // coverImageUrl may be null, and the 72dp cropped slot keeps its space either way.
        AsyncImage(
            model = dropNft?.coverImageUrl, contentDescription = "", modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop,
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // A null name becomes an empty string, with a 20sp line height instead of the activity
            // card's 17sp.
            Text(
                text = "${dropNft?.name ?: ""}",
                color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Card for a creation post: title row, then the image beside the message.
@Composable
fun SocietySquareCreateMoments(icon: Int, title: String, message: String?, image: String) {
    // Creation card. Unlike the activity and NFT cards, the row uses wrapContentWidth and the text
    // Box has no weight, so the white background only reaches as far as the image plus the
    // message.
    SocietySquareMomentsCommonTitle(icon, title)
    SpacerV(10.dp)
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .height(IntrinsicSize.Min)
            .background(
                colorResource(R.color.color_FFFFFF), shape = RoundedCornerShape(8.dp),
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // image is a non-null String here, while the other cards take nullable urls.
        AsyncImage(
            model = image, contentDescription = "", modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop,
        )
        // fillMaxHeight with the row's IntrinsicSize.Min makes the Box match the 72dp image, so
        // the message is centred vertically beside it.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // A null message becomes an empty string. The Box has no weight, so the width the Text
            // is given depends on the surrounding layout.
            Text(
                text = "${message ?: ""}",
                color = colorResource(R.color.color_000000),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * 叠放的头像列表：
 * - 头像之间相互重叠显示。
 * - 最后一个头像模糊处理，并在其上叠加显示数量 count。
 */
@Composable
private fun SocietySquareMomentsAvatarList(list: List<String>, count: Int?) {
    // Avatars are 48dp and overlap by 12dp, so three of them span 3 * 48 - 2 * 12 = 120dp.
    Row(
        horizontalArrangement = Arrangement.spacedBy((-12).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the entry at lastIndex gets the blurred look with the count. A one-item list blurs
        // its only avatar, and an empty list draws nothing.
        list.forEachIndexed { index, url ->
            if (index == list.lastIndex) {
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    // In this chain the border comes before graphicsLayer, so the ring is outside
                    // the blurred layer. The layer clips to CircleShape, so the 8dp blur stays
                    // inside the circle.
                    AsyncImage(
                        modifier = Modifier
                            .size(48.dp)
                            .border(1.dp, colorResource(R.color.color_FFFFFF), CircleShape)
                            .graphicsLayer {
                                clip = true
                                shape = CircleShape
                            }
                            .blur(radius = 8.dp), model = url,
                        contentDescription = "",
                        contentScale = ContentScale.Crop
                    )
                    // Translucent black disc over the blurred image that darkens it under the
                    // white count. It is 47dp, 1dp less than the avatar, and is centred by the
                    // Box.
                    Box(
                        modifier = Modifier
                            .size(47.dp)
                            .background(Color(0x1A000000), shape = CircleShape)
                    )
                    // A null count shows as empty text, so the last avatar is still blurred and
                    // darkened but shows no number.
                    Text(
                        text = "${count?.toString() ?: ""}",
                        color = colorResource(R.color.color_FFFFFF),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily(Font(R.font.robotocondensed))
                    )
                }
            } else {
                // Every avatar before the last is a plain circle with a 1dp white border, so the
                // overlapping edges show.
                CircleAvatar(
                    modifier = Modifier
                        .size(48.dp)
                        .border(1.dp, colorResource(R.color.color_FFFFFF), CircleShape),
                    model = url,
                )
            }

        }
    }
}

/**
 * Full-width 0.5dp line centred in a 32dp box, which leaves about 16dp of space above and below
 * it.
 */
@Composable
fun SocietySquareMomentsDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp),
        contentAlignment = Alignment.Center
    ) {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 0.5.dp,
            color = colorResource(R.color.color_ECECEC)
        )
    }
}

// The title row shown above a moment:
// an icon followed by a title whose number part is styled differently.
@Composable
private fun SocietySquareMomentsCommonTitle(
    iconResId: Int,
    title: String?
) {
    // The title is split into the text before, the number and the text after
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The icon is a drawable resource id drawn at 24dp, unlike the media header, which loads a
        // url.
        Image(
            painter = painterResource(id = iconResId),
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        SpacerH(4.dp)

        // The local title shadows the parameter, so from here on title means the Triple. A null
        // title gives three empty strings, and the row then shows the icon plus two spaces.
        val title = title?.momentsTitleWithNum() ?: Triple("", "", "")
        val text = buildAnnotatedString {
            append(title.first) // 前面的文本

            withStyle(
                style = SpanStyle(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.robotocondensed))
                )
            ) {
                // Only the middle part gets 18sp bold robotocondensed, with one space added on
                // each side. The outer parts keep the Text's 14sp. For the parts "Joined", "12"
                // and "members" the result reads "Joined 12 members", with 12 larger.
                append(" ${title.second} ")
            }

            append(title.third) // 后面的文本
        }
        Text(
            text = text,
            color = colorResource(R.color.color_000000),
            fontSize = 14.sp,
        )
    }
}
