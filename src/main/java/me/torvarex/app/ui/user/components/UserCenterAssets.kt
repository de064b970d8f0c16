/*
 * Renders the "my assets" card of the user center from a digital wallet, an account wallet and the
 * optional user info, and passes every tap to a UserCenterActions callback without handling it
 * itself. One remembered flag, flipped by the eye icon, masks the LDX, LDE, balance and income
 * figures together. The view-more icon and the whole lower section (digital wallet strip, balance
 * and income tiles) show only while KVUtils.getShowConfig().homePage is true. Null fields fall
 * back to 0, "0.00" or an empty address, so a null userInfo still yields a complete card.
 */
package me.torvarex.app.ui.user.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlin.math.roundToInt
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatToTwoDecimals
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.AccountWalletBean
import me.torvarex.app.network.entity.DigitWalletBean
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.user.UserCenterActions
import me.torvarex.app.utils.KVUtils

/**
 * The card holds no state except isInvisible. Every amount comes from the parameters, and each
 * clickable area calls exactly one UserCenterActions method, so navigation and loading stay with
 * the caller. isInvisible is kept with remember, not rememberSaveable, so it goes back to visible
 * when the card leaves composition or the activity is recreated.
 */
@Composable
fun UserCenterAssets(
    digitWallet: DigitWalletBean,
    walletData: AccountWalletBean,
    userInfo: UserInfo?,
    actions: UserCenterActions
) {
    // When true, all amounts are replaced by the masking symbol
    var isInvisible by remember { mutableStateOf(false) }
    // The outer Box draws the white card with 16dp corners. As a Box it stacks its children: the
    // gradient band below is drawn first and the Column content is painted on top of it.
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
    ) {
        // A 60dp band that fades from the light green color resource to white, forming the tinted
        // header behind the title row. The 2dp padding leaves a thin white rim of the card showing
        // around it. The band has no content, so its height does not affect the Column's layout.
        Box(
            modifier = Modifier
                .padding(2.dp)
                .fillMaxWidth()
                .height(60.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colorResource(R.color.color_ECF9CC), colorResource(R.color.color_FFFFFF)
                        )
                    ), RoundedCornerShape(16.dp)
                )
        )
        // The Column holds all visible content. Its 12dp horizontal padding applies inside the
        // card's own 16dp outer margin.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp)
        ) {
            SpacerV(16.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.my_assets),
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                SpacerH(12.dp)
                // The eye icon both shows and toggles the masking state. Its painter is chosen
                // from isInvisible, so the icon and every masked figure switch in the same
                // recomposition.
                Image(
                    painter = painterResource(
                        if (isInvisible) R.mipmap.ic_check_assets_invisible else R.mipmap.ic_check_assets_visible
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                        .noRippleClick(click = {
                            isInvisible = !isInvisible
                        })
                )
                // The weighted spacer takes all leftover width and pushes the view-more icon to
                // the right edge. When the icon is hidden, the spacer just fills the rest of the
                // row.
                Spacer(modifier = Modifier.weight(1f))
                // Same flag as the check that gates the lower section further down. Both are read
                // from KVUtils at composition time rather than passed in as a parameter.
                if (KVUtils.getShowConfig().homePage) {
                    Image(
                        painter = painterResource(R.mipmap.ic_assets_view_more),
                        contentDescription = "",
                        modifier = Modifier.noRippleClick(click = {
                            actions.onWalletClick()
                        })
                    )
                }
            }
            SpacerV(20.dp)
            // The points bar: a 48dp row with a gradient border (the same green, going from opaque
            // to half transparent). It is split into two equally weighted halves for LDX and LDE,
            // with a divider between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .border(
                        width = 1.dp,
                        brush = Brush.linearGradient(listOf(Color(0xFFB3E376), Color(0x80B3E376))),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole LDX half (icon, label and number) is one tap target that calls
                // onLDXClick. Tapping the divider gap between the halves does nothing.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .noRippleClick(click = {
                            actions.onLDXClick()
                        }),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.mipmap.ic_assets_coin),
                        contentDescription = "",
                        modifier = Modifier.size(18.dp)
                    )
                    SpacerH(4.dp)
                    Text(
                        text = "领点",
                        color = colorResource(R.color.color_000000),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    SpacerH(8.dp)
                    // The masking symbol is not baseline-aligned like the number. The 4dp offset
                    // pushes it down so it sits about where the digits would.
                    if (isInvisible) {
                        Text(
                            text = stringResource(R.string.assets_invisible_symbol),
                            modifier = Modifier.offset(y = 4.dp),
                            color = colorResource(R.color.color_000000),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily(Font(R.font.robotocondensed))
                        )
                    } else {
                        // The count is rounded to the nearest whole number, so the preview's
                        // ldxNum 890.12 shows "890". A null userInfo or ldxNum shows "0".
                        // roundToInt throws for NaN, and values outside Int range clamp to
                        // Int.MAX_VALUE or Int.MIN_VALUE. With weight(1f, false), the number is
                        // measured after the unweighted "LDX" label and takes only the width it
                        // needs. A very long count is therefore ellipsized instead of pushing the
                        // unit out of the row.
                        Text(
                            text = "${userInfo?.ldxNum?.roundToInt() ?: 0}",
                            modifier = Modifier
                                .weight(1f, false)
                                .alignByBaseline(),
                            color = colorResource(R.color.color_333333),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily(Font(R.font.robotocondensed)),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        SpacerH(2.dp)
                        // alignByBaseline on both texts puts the 10sp unit on the 20sp number's
                        // baseline instead of centering it vertically.
                        Text(
                            text = "LDX",
                            modifier = Modifier.alignByBaseline(),
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily(Font(R.font.robotocondensed)),
                            maxLines = 1
                        )
                    }
                }
                // Works as a vertical separator. The width is fixed at 1dp, while thickness, which
                // sets the divider's height, is 18dp. The uneven padding (10dp before, 14dp after)
                // spaces it from the two halves.
                HorizontalDivider(
                    modifier = Modifier
                        .padding(start = 10.dp, end = 14.dp)
                        .width(1.dp),
                    thickness = 18.dp,
                    color = Color(0x1A243F02)
                )
                // Mirror of the LDX half, but for ldeNum and onLDEClick. Layout changes to one
                // half usually need to be repeated in the other.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .noRippleClick(click = {
                            actions.onLDEClick()
                        }),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.mipmap.ic_assets_diamond),
                        contentDescription = "",
                        modifier = Modifier.size(18.dp)
                    )
                    SpacerH(4.dp)
                    Text(
                        text = "领钻",
                        color = colorResource(R.color.color_000000),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    SpacerH(8.dp)
                    if (isInvisible) {
                        Text(
                            text = stringResource(R.string.assets_invisible_symbol),
                            modifier = Modifier.offset(y = 4.dp),
                            color = colorResource(R.color.color_000000),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily(Font(R.font.robotocondensed))
                        )
                    } else {
                        // Same rounding and fallback as the LDX figure, so the preview's ldeNum
                        // 9876.54 shows "9877".
                        Text(
                            text = "${userInfo?.ldeNum?.roundToInt() ?: 0}",
                            modifier = Modifier
                                .weight(1f, false)
                                .alignByBaseline(),
                            color = colorResource(R.color.color_333333),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily(Font(R.font.robotocondensed)),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        SpacerH(2.dp)
                        Text(
                            text = "LDE",
                            modifier = Modifier.alignByBaseline(),
                            color = colorResource(R.color.color_333333),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily(Font(R.font.robotocondensed)),
                            maxLines = 1
                        )
                    }
                }
            }
            SpacerV(12.dp)
            // Gates the digital wallet box and the balance and income tiles together. When false,
            // the card ends with the 12dp spacer below the points bar, because the 12dp bottom
            // padding belongs to the tiles row.
            if (KVUtils.getShowConfig().homePage) {
                // Fixed 92dp height, holding the title row and the thumbnail and count row, each
                // preceded by a 12dp spacer.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(92.dp)
                        .border(
                            width = 1.dp,
                            brush = Brush.linearGradient(listOf(Color(0xFFB3E376), Color(0x80B3E376))),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp)
                ) {
                    SpacerV(12.dp)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "数字资产钱包",
                            color = colorResource(R.color.color_000000),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // A fixed 136dp width with MiddleEllipsis keeps both the start and the end
                        // of an address that doesn't fit, dropping characters from the middle. The
                        // preview's 34-character address is one example. A null address renders as
                        // empty text.
                        Text(
                            text = digitWallet.chainAddress ?: "",
                            modifier = Modifier.width(136.dp),
                            color = colorResource(R.color.color_888888),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.MiddleEllipsis,
                            maxLines = 1
                        )
                    }
                    SpacerV(12.dp)
                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // The weight makes the thumbnail strip take whatever width the right-hand
                        // block leaves. It scrolls horizontally when the thumbnails exceed that
                        // width. The whole strip calls onAssetsClick, so the caller cannot tell
                        // which thumbnail was tapped.
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .horizontalScroll(rememberScrollState())
                                .noRippleClick(click = {
                                    actions.onAssetsClick()
                                }),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // A null list draws nothing. Null entries in the list still take a
                            // 40dp slot, since the item is passed through with ?.coverUrl.
                            digitWallet.assetsList?.forEach {
                                AsyncImage(
                                    model = it?.coverUrl,
                                    contentDescription = "",
                                    modifier = Modifier
                                        .size(40.dp)
                                        .clip(RoundedCornerShape(8.dp)),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                        // Only an explicit false shows the opening prompt, which calls
                        // onAuthClick. A null userInfo or a null isOpenAsset falls to the else
                        // branch and shows the hold count. For example, isOpenAsset = true with
                        // holdCount 2 shows "2" followed by the unit text.
                        if (userInfo?.isOpenAsset == false) {
                            Row(
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .noRippleClick(click = {
                                        actions.onAuthClick()
                                    }),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "开通领取数字资产",
                                    color = colorResource(R.color.color_555555),
                                    fontSize = 16.sp
                                )
                                Image(
                                    painter = painterResource(R.mipmap.ic_right_arrow_small),
                                    contentDescription = "",
                                    modifier = Modifier.size(12.dp)
                                )
                            }
                        } else {
                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                // A null holdCount renders "0". The 12dp start padding separates
                                // the 36sp count from the thumbnail strip.
                                Text(
                                    text = "${digitWallet.holdCount ?: 0}",
                                    modifier = Modifier
                                        .wrapContentSize()
                                        .padding(start = 12.dp)
                                        .alignByBaseline(),
                                    color = colorResource(R.color.color_000000),
                                    fontSize = 36.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                SpacerH(5.dp)
                                Text(
                                    text = "枚",
                                    modifier = Modifier.alignByBaseline(),
                                    color = colorResource(R.color.color_000000),
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
                SpacerV(12.dp)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Balance tile: equal weight with the income tile, 10dp apart, fixed 100dp
                    // height. SpaceBetween pins the title row to the top and the amount to the
                    // bottom. The padding comes before noRippleClick, so only the area inside the
                    // padding responds to taps that call onWithdrawClick.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(100.dp)
                            .border(
                                width = 1.dp,
                                brush = Brush.linearGradient(listOf(Color(0xFFB3E376), Color(0x80B3E376))),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                            .noRippleClick(click = {
                                actions.onWithdrawClick()
                            }),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.ic_assets_balance),
                                contentDescription = "",
                                modifier = Modifier.size(20.dp)
                            )
                            SpacerH(6.dp)
                            Text(
                                text = "余额(元)",
                                color = colorResource(R.color.color_000000),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500
                            )
                        }
                        SpacerV(14.dp)
                        // The elvis operator binds inside the else branch. Masking takes priority;
                        // otherwise a null userInfo or balances gives "0.00". The offset is 8dp
                        // while masked and 2dp otherwise, so switching modes also shifts the text
                        // vertically.
                        Text(
                            text = if (isInvisible) stringResource(R.string.assets_invisible_symbol) else userInfo?.balances?.formatToTwoDecimals()
                                ?: "0.00",
                            modifier = Modifier.offset(
                                y = if (isInvisible) 8.dp else 2.dp
                            ),
                            color = colorResource(R.color.color_000000),
                            fontSize = 36.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily(Font(R.font.robotocondensed))
                        )
                    }
                    // Income tile, laid out like the balance tile. It has the same
                    // padding-before-click order, and taps call onCashClick.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(100.dp)
                            .border(
                                width = 1.dp,
                                brush = Brush.linearGradient(listOf(Color(0xFFB3E376), Color(0x80B3E376))),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                            .noRippleClick(click = {
                                actions.onCashClick()
                            }),
                        verticalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.ic_assets_income),
                                contentDescription = "",
                                modifier = Modifier.size(16.dp)
                            )
                            SpacerH(6.dp)
                            // walletData.cash decides the income source. When cash is null, the
                            // label gets the 预估 prefix and the amount below comes from
                            // walletData.income. Otherwise the label is plain and the amount comes
                            // from userInfo.incomeNum. The label and amount conditions must stay
                            // in step.
                            Text(
                                text = "${if (walletData.cash == null) "预估" else ""}收益(元)",
                                color = colorResource(R.color.color_000000),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500
                            )
                        }
                        SpacerV(14.dp)
                        // Three cases: masked shows the symbol; a null cash shows
                        // walletData.income; any other cash shows userInfo.incomeNum. Each falls
                        // back to "0.00" when its source is null. For example, with cash set and
                        // incomeNum 1234.56, the value formatted by formatToTwoDecimals is shown.
                        Text(
                            text = if (isInvisible) stringResource(R.string.assets_invisible_symbol)
                            else if (walletData.cash == null) walletData.income?.formatToTwoDecimals()
                                ?: "0.00" else userInfo?.incomeNum?.formatToTwoDecimals() ?: "0.00",
                            modifier = Modifier.offset(
                                y = if (isInvisible) 8.dp else 2.dp
                            ),
                            color = colorResource(R.color.color_000000),
                            fontSize = 36.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily(Font(R.font.robotocondensed))
                        )
                    }
                }
            }
        }

    }
}

/**
 * Preview input: two identical thumbnails, a 34-character address, holdCount 2 and isOpenAsset =
 * true, so the hold-count branch is rendered. LDX and LDE appear rounded as 890 and 9877.
 * walletData and actions use their no-argument constructors.
 */
@Preview
@Composable
fun UserCenterAssetsPreview() {
    // The lower section and the view-more icon appear in the preview only if
    // KVUtils.getShowConfig().homePage returns true in the preview environment.
    UserCenterAssets(
        digitWallet = DigitWalletBean(
            listOf(
                DigitWalletBean.Assets(
                    "https://assets-dev.example/2025-07-31/948630531ca63b5ea9c6a843baf9eb06.png"
                ), DigitWalletBean.Assets(
                    "https://assets-dev.example/2025-07-31/948630531ca63b5ea9c6a843baf9eb06.png"
                )
            ), chainAddress = "0x1234567890abcdef1234567890abcdef", holdCount = 2
        ), walletData = AccountWalletBean(), userInfo = UserInfo(
            isOpenAsset = true,
            balances = 12345.67,
            ldxNum = 890.12,
            ldeNum = 9876.54,
            incomeNum = 1234.56
        ), actions = UserCenterActions()
    )
}
