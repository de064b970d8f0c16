/*
 * Draws the user-center header as one ConstraintLayout from a nullable UserInfo, a nullable
 * NftDetailBean and a UserCenterActions. A blurred copy of the avatar, with a dark mask over it,
 * is the backdrop from the top edge down to a spacer 24dp below the action buttons. A guideline
 * 121dp from the top places the avatar, name column and home-page link. Below them come the level
 * bar, signature, tags, counts and the edit and settings buttons, each tied to the one above. An
 * NFT card is added under the counts only when a stored show flag is set. Taps reach the caller
 * only through the actions callbacks.
 */
package me.torvarex.app.ui.user.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.DpOffset
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil3.compose.AsyncImage
import kotlin.ranges.coerceAtMost
import me.torvarex.app.R
import me.torvarex.app.common.ext.formatToReadableCount
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.withBreakableWords
import me.torvarex.app.network.entity.NftDetailBean
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.common.components.CircleAvatar
import me.torvarex.app.ui.common.components.RoundedGradientProgressBar
import me.torvarex.app.ui.common.components.defaultAvatarPlaceHolder
import me.torvarex.app.ui.user.UserCenterActions
import me.torvarex.app.utils.KVUtils

/**
 * Builds the header. Null info or nftDetail gives empty text, zero counts and the non-pro NFT
 * look. FlowRow needs the experimental layout opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun UserCenterTopHeader(
    info: UserInfo?,
    nftDetail: NftDetailBean?,
    actions: UserCenterActions
) {
    ConstraintLayout(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        // Refs are split over two createRefs calls. Each ref is bound once below with constrainAs,
        // and constraints may point to refs whose composables come later in the block.
        val (avatar, nickname, homePage, level, avatarFrame) = createRefs()
        val (signature, tags, counts, buttons, bg, bottomSpace, mask, homeClick, shadow) = createRefs()

        //主页背景
        AsyncImage(
            model = info?.avatar ?: "",
            contentDescription = "",
            error = defaultAvatarPlaceHolder(info?.gender),
            modifier = Modifier
                .constrainAs(bg) {
                    // The bottom is tied to the zero-size bottomSpace spacer, not the parent, so
                    // the blurred backdrop stretches to 24dp below the buttons whatever the
                    // heights of signature and tags. With fillToConstraints the height is that
                    // span, not the image's own size.
                    top.linkTo(parent.top)
                    bottom.linkTo(bottomSpace.bottom)
                    height = Dimension.fillToConstraints
                }
                .fillMaxWidth()
                .blur(radius = 14.dp, edgeTreatment = BlurredEdgeTreatment.Rectangle),
            contentScale = ContentScale.Crop
        )
        // 黑色 0.3 透明度遮罩层
        Box(
            modifier = Modifier
                .constrainAs(mask) {
                    // The mask copies the backdrop's four edges and uses fillToConstraints, so the
                    // 30% black layer has the same bounds. It comes after bg in the block, so it
                    // is drawn above it and below everything declared later.
                    top.linkTo(bg.top)
                    bottom.linkTo(bg.bottom)
                    start.linkTo(bg.start)
                    end.linkTo(bg.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .background(Color.Black.copy(alpha = 0.3f))
        )
        val anchor = createGuidelineFromTop(121.dp)
        //头像
        CircleAvatar(
            modifier = Modifier
                .size(80.dp)
                .constrainAs(avatar) {
                    // The avatar's top is tied to the nickname's top rather than to the guideline,
                    // so the picture and name column start at the same height. The level row below
                    // hangs off the avatar's bottom.
                    top.linkTo(nickname.top)
                    start.linkTo(parent.start, margin = 16.dp)
                }
                .clip(CircleShape)
                .border(1.dp, Color.White, CircleShape)
                .noRippleClick { actions.onHeadClick() },
            model = info?.avatar ?: "",
            painter = defaultAvatarPlaceHolder(info?.gender)
        )
        //头像框
        if (!info?.avatarFrameUrl.isNullOrBlank()) {
            // Shown only when avatarFrameUrl is non-blank. At 133dp, centred on the 80dp avatar,
            // it reaches 26.5dp past the avatar on each side.
            AsyncImage(
                model = info?.avatarFrameUrl,
                contentDescription = "",
                modifier = Modifier
                    .size(133.dp)
                    .constrainAs(avatarFrame) {
                        centerTo(avatar)
                    },
            )
        }

        //名字
        Column(
            modifier = Modifier
                .constrainAs(nickname) {
                    // The start is 12dp after the avatar and the end 8dp before the home link,
                    // with fillToConstraints width. A long nickname wraps inside that gap, up to
                    // two lines with ellipsis, and does not push the home link.
                    top.linkTo(anchor)
                    start.linkTo(avatar.end, margin = 12.dp)
                    end.linkTo(homePage.start, margin = 8.dp)
                    width = Dimension.fillToConstraints
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // lineHeight 18sp at fontSize 16sp keeps two wrapped lines compact. Any text past the
            // second line is cut with an ellipsis.
            Text(
                text = info?.nickname ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                color = colorResource(R.color.color_FFFFFF),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // This row holds the master badge and the medal image. If isMaster is not true and
            // userMedal is blank, the row is composed with no children.
            Row(
                modifier = Modifier.fillMaxWidth().noRippleClick { },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The badge needs isMaster to be exactly true, so null info or a null flag hides
                // it. The 6dp spacer is added only with the badge, so the medal has no gap before
                // it when the badge is absent.
                if (info?.isMaster == true) {
                    // 徽章
                    AsyncImage(
                        model = R.mipmap.ic_master,
                        contentDescription = "",
                        modifier = Modifier.size(23.dp, 20.dp)
                    )
                    SpacerH(6.dp)
                }

                // The medal gets only a fixed 18dp height. Its width comes from the loaded image.
                if(!info?.userMedal.isNullOrBlank()){
                    AsyncImage(
                        model = info?.userMedal,
                        contentDescription = "",
                        modifier = Modifier.height(18.dp)
                    )
                }

            }

            //用户信息
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Gender and age share one grey chip. Its padding is inside the background, so the
                // chip keeps its 4dp by 3dp inset around whatever content is present.
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .background(Color(0xFFF3F3F4), RoundedCornerShape(2.dp))
                        .padding(horizontal = 4.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // UNKNOW hides the icon. Any value other than MALE picks the female icon.
                    if (info?.gender != UserInfo.Gender.UNKNOW) {
                        Image(
                            modifier = Modifier.size(10.dp),
                            painter = painterResource(
                                if (info?.gender == UserInfo.Gender.MALE)
                                    R.mipmap.ic_usercenter_gender_male
                                else
                                    R.mipmap.ic_usercenter_gender_female
                            ),
                            contentDescription = ""
                        )
                    }
                    // The age string gets a suffix character, so "90" shows as "90后". The 2dp
                    // spacer goes with the text, so there is no gap when the age is blank.
                    if (!info?.age.isNullOrBlank()) {
                        SpacerH(2.dp)
                        Text(
                            text = "${info?.age}后",
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                        )
                    }
                }

                // The constellation chip uses the same grey background and padding as the gender
                // chip. It is left out entirely when the value is blank.
                if (!info?.constellation.isNullOrBlank()) {
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .background(Color(0xFFF3F3F4), RoundedCornerShape(2.dp))
                            .padding(horizontal = 4.dp, vertical = 3.dp)
                    ) {
                        Text(
                            text = info?.constellation ?: "",
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                        )
                    }
                }

                // The address chip depends on provinceName, not on cityName. With an empty
                // province no address shows, even if a city is set.
                if (!info?.provinceName.isNullOrEmpty()) {
                    // displayAddress is computed once per info instance and reused across
                    // recompositions until a different info is passed.
                    val displayAddress = remember(info) {
                        info.displayAddress
                    }
                    Box(
                        modifier = Modifier
                            .background(Color(0xFFF3F3F4), RoundedCornerShape(2.dp))
                            .padding(horizontal = 4.dp, vertical = 3.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The two parts are joined with a middle dot, and a null first part
                        // becomes empty. For example, a pair ("广东", "广州") shows as "广东·广州". Long
                        // values are cut to one line.
                        Text(
                            text = "${displayAddress.first.orEmpty()}·${displayAddress.second}",
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }
        //主页
        Row(
            modifier = Modifier.constrainAs(homePage) {
                // The home link shares the nickname's top and sits 16dp from the right edge. The
                // nickname's end constraint depends on where this row begins.
                top.linkTo(nickname.top)
                end.linkTo(parent.end, margin = 16.dp)
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This label and arrow take no taps themselves. Taps come from the homeClick box,
            // which is laid over them later in the block.
            Text(
                text = "主页",
                color = colorResource(R.color.color_FFFFFF),
                fontSize = 12.sp
            )
            Image(
                modifier = Modifier.size(24.dp),
                painter = painterResource(R.mipmap.ic_right_arrow),
                contentDescription = ""
            )
        }
        //领航值升级板块
        Row(
            modifier = Modifier
                .constrainAs(level) {
                    // The level row hangs 12dp under the avatar and lines up with its left edge.
                    // Its bottom is the reference for the signature.
                    top.linkTo(avatar.bottom, margin = 12.dp)
                    start.linkTo(avatar.start)
                }
                .noRippleClick { actions.onLevelClick() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A missing current value counts as 0 and a missing target as 1, so null info gives
            // progress 0 rather than dividing by zero.
            val currentLdw = info?.currentLdw?.toFloat() ?: 0f
            val moveUpLdw = info?.moveUpLdw?.toFloat() ?: 1f
            // The guard covers a target of 0 or below, which gives 0. For example, current 30 and
            // target 120 give 0.25, and current 150 and target 100 give 1.5 before the cap below.
            val progress = if (moveUpLdw > 0f) currentLdw / moveUpLdw else 0f
            Row(
                modifier = Modifier
                    .height(16.dp)
                    .background(
                        colorResource(R.color.color_000000),
                        RoundedCornerShape(8.dp)
                    ).padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null levelIcon falls back to the first-level icon resource.
                Image(
                    painter = painterResource(info?.levelIcon ?: R.mipmap.ic_level_v1),
                    modifier = Modifier.size(12.dp),
                    contentDescription = ""
                )
                SpacerH(4.dp)
                Text(
                    text = "LV.${info?.level ?: ""}",
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 10.sp,
                )
            }
            SpacerH(8.dp)
            // The text shows the raw values with 0 for missing ones, so null info reads "0/0"
            // while the progress above used 1 as the target.
            Text(
                text = "${info?.currentLdw ?: 0}/${info?.moveUpLdw ?: 0}",
                color = colorResource(R.color.color_FFFFFF),
                fontSize = 10.sp,
            )
            SpacerH(5.dp)
            // coerceAtMost caps progress at 1, so 1.5 draws as a full bar. Only the upper end is
            // capped, and negative input passes through.
            RoundedGradientProgressBar(
                modifier = Modifier.size(56.dp, 4.dp),
                progress = progress.coerceAtMost(1f)
            )
        }
        // 主页入口的点击区域
        Box(
            modifier = Modifier
                .size(80.dp)
                .constrainAs(homeClick) {
                    // An 80dp box centred on the home link widens its tap target past the small
                    // label and arrow. It comes after the rows it overlaps, so it sits above them.
                    centerTo(homePage)
                }
                .noRippleClick { actions.onDetailClick() }
        )
        //个签板块
        Text(
            text = info?.signatureDescription.orEmpty()
                .withBreakableWords(),
            modifier = Modifier.constrainAs(signature) {
                // A blank signature gets no top margin, so the empty Text sits right under the
                // level row. A non-blank one gets a 12dp gap.
                top.linkTo(
                    level.bottom,
                    margin = if (info?.signatureDescription.isNullOrBlank()) 0.dp else 12.dp
                )
                // Both edges are 16dp in with fillToConstraints width, so the signature wraps
                // within the screen margins. withBreakableWords and LineBreak.Simple decide where
                // the wrap falls.
                start.linkTo(parent.start, margin = 16.dp)
                end.linkTo(parent.end, margin = 16.dp)
                width = Dimension.fillToConstraints
            },
            style = LocalTextStyle.current.copy(
                color = colorResource(R.color.color_FFFFFF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                lineBreak = LineBreak.Simple
            )
        )
        // Tags are placed 12dp below the signature when it is blank and 8dp when it is not. This
        // offsets the margin dropped above, so the tags keep a similar distance from the level
        // row.
        FlowRow(
            modifier = Modifier.constrainAs(tags) {
                // This top margin is the one that changes with the signature state.
                top.linkTo(signature.bottom, margin = if (info?.signatureDescription.isNullOrBlank()) 12.dp else 8.dp)
                start.linkTo(parent.start, margin = 16.dp)
                end.linkTo(parent.end, margin = 16.dp)
                width = Dimension.fillToConstraints
            },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxLines = 2
        ) {
            // Each tag becomes a translucent white pill, and a null tabName shows as an empty
            // pill. With maxLines = 2 the FlowRow stops after two rows, so tags that would fall on
            // a third row are not shown.
            info?.userTab?.forEach { tag ->
                Text(
                    text = tag.tabName ?: "",
                    modifier = Modifier
                        .background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 10.sp
                )
            }
        }
        // The counts row is 16dp under the tags and left-aligned. Both the buttons and the NFT
        // card are positioned from its bounds.
        Row(
            modifier = Modifier.constrainAs(counts) {
                top.linkTo(tags.bottom, margin = 16.dp)
                start.linkTo(parent.start, margin = 16.dp)
            },
            horizontalArrangement = Arrangement.spacedBy(25.dp)
        ) {
            //关注
            Column(
                modifier = Modifier.noRippleClick { actions.onFollowClick() },
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The follow count is built as spans, so the number is 20sp and the suffix 14sp.
                Text(
                    text = buildAnnotatedString {
                        // Only values strictly above 10000 take the short form plus a 14sp "w".
                        // Exactly 10000 stays on the raw branch. The string is parsed with toInt,
                        // and a null count counts as 0.
                        if ((info?.focusOnUserCount?.toInt() ?: 0) > 10000) {
                            withStyle(SpanStyle(fontSize = 20.sp)) {
                                append(info?.focusOnUserCount?.formatToReadableCount())
                            }
                            withStyle(SpanStyle(fontSize = 14.sp)) {
                                append("w")
                            }
                        } else {
                            withStyle(SpanStyle(fontSize = 20.sp)) {
                                // At 10000 or below, the raw string is shown as is, and null shows
                                // "0".
                                append(info?.focusOnUserCount ?: "0")
                            }
                        }

                    },
                    color = colorResource(R.color.color_FFFFFF),
                    fontWeight = FontWeight.W500,
                    fontFamily = FontFamily(Font(R.font.robotocondensed))
                )
                Text(
                    text = stringResource(R.string.label_focus),
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 14.sp
                )
            }
            //粉丝
            Column(
                modifier = Modifier.noRippleClick { actions.onFansClick() },
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fans count uses the same two-branch rule as the follow count. The 20sp
                // fontSize set on the Text is overridden by the span sizes inside it.
                Text(
                    text = buildAnnotatedString {
                        // Above 10000 the shortened fans value is followed by a 14sp "w". At 10000
                        // or below the raw string appears.
                        if ((info?.focusOnMeCount?.toInt() ?: 0) > 10000) {
                            withStyle(SpanStyle(fontSize = 20.sp)) {
                                append(info?.focusOnMeCount?.formatToReadableCount())
                            }
                            withStyle(SpanStyle(fontSize = 14.sp)) {
                                append("w")
                            }
                        } else {
                            withStyle(SpanStyle(fontSize = 20.sp)) {
                                append(info?.focusOnMeCount ?: "0")
                            }
                        }
                    },
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = FontFamily(Font(R.font.robotocondensed))
                )
                Text(
                    text = stringResource(R.string.label_fans),
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 14.sp
                )
            }
            //获赞板块
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The likes column has no click handler, unlike follow and fans.
                Text(
                    text = buildAnnotatedString {
                        // The same threshold applies here. For example, a likes value of "9876"
                        // takes the else branch and shows "9876" at 20sp.
                        if ((info?.contentLikesCount?.toInt() ?: 0) > 10000) {
                            withStyle(SpanStyle(fontSize = 20.sp)) {
                                append(info?.contentLikesCount?.formatToReadableCount())
                            }
                            withStyle(SpanStyle(fontSize = 14.sp)) {
                                append("w")
                            }
                        } else {
                            withStyle(SpanStyle(fontSize = 20.sp)) {
                                append(info?.contentLikesCount ?: "0")
                            }
                        }
                    },
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = FontFamily(Font(R.font.robotocondensed))
                )
                Text(
                    text = stringResource(R.string.label_get_like),
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 14.sp
                )
            }
        }
        // The buttons row is 32dp tall. Its top and bottom are tied to the counts row, so it is
        // centred on the counts and kept 16dp from the right edge.
        Row(
            modifier = Modifier
                .height(32.dp)
                .constrainAs(buttons) {
                    // Because both edges follow the counts row, a taller counts row moves the
                    // buttons with it instead of past it.
                    top.linkTo(counts.top)
                    bottom.linkTo(counts.bottom)
                    end.linkTo(parent.end, margin = 16.dp)
                },
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            //编辑资料
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(24.dp))
                    .noRippleClick { actions.onEditProfileClick() },
                contentAlignment = Alignment.Center
            ) {
                // The edit button's width comes from its label plus 12dp on each side.
                // fillMaxHeight makes it take the full 32dp of the row.
                Text(
                    text = stringResource(R.string.label_edit_profile),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = colorResource(R.color.color_000000),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            //设置
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(24.dp))
                    .noRippleClick { actions.onSettingClick() },
                contentAlignment = Alignment.Center
            ) {
                // The settings button is a 24dp icon with 12dp side padding inside the same white
                // rounded pill as the edit button.
                Image(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .size(24.dp),
                    painter = painterResource(R.mipmap.ic_setting),
                    contentDescription = ""
                )
            }
        }

        // v透明底部背景
        Spacer(modifier = Modifier.constrainAs(bottomSpace) {
            // This spacer has no size, so its bottom equals its top, 24dp below the buttons. That
            // point is where the backdrop and mask end.
            top.linkTo(buttons.bottom, margin = 24.dp)
        })
        // This 40dp strip starts where the backdrop ends and spans the full width. It draws a
        // shadow in the page background colour below that edge.
        Box(
            modifier = Modifier
                .height(40.dp)
                .constrainAs(shadow) {
                    // The strip uses the same 24dp-below-buttons anchor as the spacer, so its top
                    // meets the backdrop's bottom.
                    top.linkTo(buttons.bottom, margin = 24.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // The shadow has a 20dp downward offset, a 10dp radius and 8dp spread.
                    width = Dimension.fillToConstraints
                }
                .dropShadow(
                    RoundedCornerShape(12.dp),
                    Shadow(
                        radius = 10.dp,
                        color = colorResource(R.color.common_background),
                        spread = 8.dp,
                        offset = DpOffset(x = 0.dp, y = 20.dp),
                    )
                )
        )

        //nft
        val (nftImage, nftTitle, nftBenefits, nftButton) = createRefs()
        // The NFT card, title, prices, benefits and button are composed only when the stored show
        // config's homePage flag is true. Otherwise the refs declared above stay unbound.
        if (KVUtils.getShowConfig().homePage) {
            // An empty or null NFT code picks the plain card art, and any code picks the pro art.
            // The same test sets the benefits icons and the button below.
            Image(
                painter = painterResource(
                    if (nftDetail?.code.isNullOrEmpty())
                        R.mipmap.ic_usercenter_nft
                    else
                        R.mipmap.ic_usercenter_nft_pro
                ),
                contentDescription = "",
                modifier = Modifier
                    .height(178.dp)
                    .constrainAs(nftImage) {
                        // The card is 24dp under the counts row and centred by its start and end
                        // links. Its height is fixed at 178dp and its width comes from the image.
                        top.linkTo(counts.bottom, margin = 24.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .noRippleClick { actions.onNftClick() }
            )

            // The title block is inset 20dp from the card's top-left corner and drawn over the
            // card image.
            Column(modifier = Modifier.constrainAs(nftTitle) {
                top.linkTo(nftImage.top, margin = 20.dp)
                start.linkTo(nftImage.start, margin = 20.dp)
            }) {
                // Two spans at 24sp and 18sp share one title font.
                Text(
                    text = buildAnnotatedString {
                        withStyle(SpanStyle(fontSize = 24.sp)) {
                            append("领航员")
                        }
                        withStyle(SpanStyle(fontSize = 18.sp)) {
                            append(" 数字权益资产")
                        }
                    },
                    fontFamily = FontFamily(Font(R.font.youshebiaotihei))
                )
                // Price details follow only on the non-pro path. On the pro path the title stands
                // alone.
                SpacerV(6.dp)
                if (nftDetail?.code.isNullOrEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The current price shows only when priceUnit is non-blank. The currency
                        // symbol is in its own 14sp medium span, and the amount follows a space.
                        if (!nftDetail?.goods?.priceUnit.isNullOrBlank()) {
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(
                                        SpanStyle(
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    ) {
                                        append(stringResource(R.string.publish_label_rmb_symbol))
                                    }
                                    append(" ${nftDetail.goods.priceUnit}")
                                },
                                modifier = Modifier.alignByBaseline(),
                                color = colorResource(R.color.color_888888),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily(Font(R.font.robotocondensed))
                            )
                        }

                        // The struck-through original price and the "限时优惠" tag appear together,
                        // only when orgPriceUnit is non-blank. They can show even when the current
                        // price is absent.
                        if (!nftDetail?.goods?.orgPriceUnit.isNullOrBlank()) {
                            // alignByBaseline on both price texts lines up the 16sp and 12sp
                            // numbers on one baseline instead of centring them.
                            Text(
                                text = "${stringResource(R.string.publish_label_rmb_symbol)} ${nftDetail.goods.orgPriceUnit}",
                                modifier = Modifier.alignByBaseline(),
                                color = colorResource(R.color.color_888888),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                style = LocalTextStyle.current.copy(
                                    textDecoration = TextDecoration.LineThrough
                                ),
                                fontFamily = FontFamily(Font(R.font.robotocondensed))
                            )
                            // The 2dp corner is bottom-start, so the tag's lower-left corner is
                            // sharper than the other three.
                            val tagShape = RoundedCornerShape(8.dp, 8.dp, 8.dp, 2.dp)
                            Box(
                                modifier = Modifier
                                    .wrapContentSize()
                                    .background(
                                        color = Color(0xFFFFF9D9),
                                        shape = tagShape
                                    )
                                    .border(
                                        0.5.dp,
                                        Color(0xFFF2D7A4),
                                        tagShape
                                    )
                                    .padding(horizontal = 6.dp, vertical = 3.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "限时优惠",
                                    color = Color(0xFFC88914),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }

            }
            // The benefits row is 20dp above the card's bottom edge and 20dp in from its start, so
            // it sits over the lower part of the artwork.
            Row(
                modifier = Modifier.constrainAs(nftBenefits) {
                    bottom.linkTo(nftImage.bottom, margin = 20.dp)
                    start.linkTo(nftImage.start, margin = 20.dp)
                },
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both lists have four entries, and position i in either list matches label i
                // below.
                val icons = if (nftDetail?.code.isNullOrEmpty()) {
                    listOf(
                        R.mipmap.ic_nft_benefits_1,
                        R.mipmap.ic_nft_benefits_2,
                        R.mipmap.ic_nft_benefits_3,
                        R.mipmap.ic_nft_benefits_4
                    )
                } else {
                    listOf(
                        R.mipmap.ic_nft_benefits_1_pro,
                        R.mipmap.ic_nft_benefits_2_pro,
                        R.mipmap.ic_nft_benefits_3_pro,
                        R.mipmap.ic_nft_benefits_4_pro,
                    )
                }
                // The index picks the label. Entry 3 falls to the else branch, so it gets the
                // fourth label.
                icons.forEachIndexed { index, icon ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Image(
                            modifier = Modifier.size(40.dp),
                            painter = painterResource(icon),
                            contentDescription = ""
                        )
                        Text(
                            text = stringResource(
                                when (index) {
                                    0 -> R.string.nft_benefits_1
                                    1 -> R.string.nft_benefits_2
                                    2 -> R.string.nft_benefits_3
                                    else -> R.string.nft_benefits_4
                                }
                            ),
                            color = colorResource(R.color.color_333333),
                            fontSize = 12.sp,
                        )
                    }
                }
            }
            // The button is pinned 20dp from the card's top-right corner, level with the title's
            // top.
            Box(
                modifier = Modifier.constrainAs(nftButton) {
                    top.linkTo(nftImage.top, margin = 20.dp)
                    end.linkTo(nftImage.end, margin = 20.dp)
                }
            ) {
                // The button artwork is fixed at 84 by 32dp. The pro path swaps in the
                // detail-button image.
                Image(
                    modifier = Modifier.size(84.dp, 32.dp),
                    painter = painterResource(
                        if (nftDetail?.code.isNullOrEmpty()) R.mipmap.ic_nft_upgrade else R.mipmap.ic_nft_detail_btn
                    ),
                    contentDescription = ""
                )
                // The upgrade label shows only on the non-pro path. On the pro path the text is
                // empty and only the artwork shows. The 10dp end padding moves the centred label
                // left of true centre.
                Text(
                    text = if (nftDetail?.code.isNullOrEmpty())
                        stringResource(R.string.nft_upgrade_label) else "",
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .wrapContentSize()
                        .align(Alignment.Center),
                    color = colorResource(R.color.color_FFFFFF),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// Renders the header with sample user data and default actions.
@Composable
private fun UserCenterTopHeaderPreview() {
    // The sample has a non-blank avatarFrameUrl, so the frame image is composed. Its
    // contentLikesCount is "9876", at or below the 10000 threshold. The null nftDetail sends the
    // NFT section, when shown, down the non-pro path.
    UserCenterTopHeader(
        UserInfo(
            age = "90",
            avatar = "",
            cityName = "广州",
            constellation = "处女座",
            contentLikesCount = "9876",
            userTab = listOf(
                UserInfo.UserTab(null, "1", "Tag 1"),
                UserInfo.UserTab(null, "2", "Another Tag"),
                UserInfo.UserTab(null, "3", "Longer Tag Name")
            ),
            id = "54321",
            genderType = 2,
            identity = "LIEGE",
            avatarFrameUrl = "12345",
            nickname = "女生默认头像效果男生名称二十四个字二十四个字啊啊",
            signatureDescription = "This is a signature description. It can be quite long and should wrap correctly.",
            provinceName = "广东",
        ),
        null,
        UserCenterActions(),
    )
}
