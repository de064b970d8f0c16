/*
 * Renders the white, rounded user-center card that lists navigation entries, each drawn as an
 * icon, bold label, grey description and small arrow, with taps forwarded to a matching
 * UserCenterActions callback. EntriesGroup decides which rows appear: shop, coupon, activity,
 * order and promote record are unconditional, while the commodity cart and showcase rows depend on
 * wallet data, stored show config and showcase state. Each shown row except the last is followed
 * by a divider, so rows and dividers must be added or removed in pairs to keep the list evenly
 * ruled. The private UserCenterEntry supplies the shared row layout for every entry.
 */
package me.torvarex.app.ui.user.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.AccountWalletBean
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.user.UserCenterActions
import me.torvarex.app.utils.KVUtils

/**
 * Builds the card from the actions object, the wallet data and an optional showcase state, which
 * is passed only as a presence check: a null value hides the showcase row and its divider, and its
 * fields are never read here.
 */
@Composable
fun EntriesGroup(
    actions: UserCenterActions,
    walletData: AccountWalletBean,
    showcaseState: SocietyDetailBean?
) {
    // Modifier order matters: the first 16dp padding acts as an outer margin before the background
    // is painted, and the 12dp horizontal padding after it insets the rows inside the white
    // rounded shape.
    Box(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth()
            .background(
                color = colorResource(R.color.color_FFFFFF),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Rows stack top to bottom in the order they are emitted, so the sequence of
        // UserCenterEntry and HorizontalDivider calls below is the on-screen order.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            UserCenterEntry(
                painter = painterResource(R.mipmap.ic_usercenter_shop),
                label = stringResource(R.string.label_entry_shop),
                description = stringResource(R.string.des_entry_shop),
                onClick = { actions.onShopClick() }
            )
            // A start inset of 36dp equals the 24dp icon plus the 12dp spacer in UserCenterEntry,
            // so each divider begins under the label text rather than under the icon; change these
            // together.
            HorizontalDivider(
                modifier = Modifier
                    .padding(start = 36.dp)
                    .fillMaxWidth(),
                thickness = 0.1.dp,
                color = colorResource(R.color.color_888888)
            )
            // The cart entry needs both promoter == 1 and KVUtils.getShowConfig().homePage. Its divider
            // sits inside the same branch, so hiding the entry leaves no double line.
            if (walletData.promoter == 1 && KVUtils.getShowConfig().homePage) {
                UserCenterEntry(
                    painter = painterResource(R.mipmap.ic_commodity_cart),
                    label = stringResource(R.string.label_entry_commodity_cart),
                    description = stringResource(R.string.des_entry_commodity_cart),
                    onClick = { actions.onCommodityCartClick() }
                )
                HorizontalDivider(
                    modifier = Modifier
                        .padding(start = 36.dp)
                        .fillMaxWidth(),
                    thickness = 0.1.dp,
                    color = colorResource(R.color.color_888888)
                )
            }
            // Only null versus non-null is checked, so any loaded showcase detail, whatever its
            // contents, shows this row.
            if (showcaseState != null) {
                UserCenterEntry(
                    painter = painterResource(R.mipmap.ic_usercenter_showcase),
                    label = stringResource(R.string.label_entry_showcase),
                    description = stringResource(R.string.des_entry_showcase),
                    onClick = { actions.onShowcaseClick() }
                )
                HorizontalDivider(
                    modifier = Modifier
                        .padding(start = 36.dp)
                        .fillMaxWidth(),
                    thickness = 0.1.dp,
                    color = colorResource(R.color.color_888888)
                )
            }
            // From here on the coupon, activity, order and promote record rows always render,
            // whatever the wallet or showcase state.
            UserCenterEntry(
                painter = painterResource(R.mipmap.ic_usercenter_coupon),
                label = stringResource(R.string.label_entry_coupon),
                description = stringResource(R.string.des_entry_coupon),
                onClick = { actions.onCouponClick() }
            )
            HorizontalDivider(
                modifier = Modifier
                    .padding(start = 36.dp)
                    .fillMaxWidth(),
                thickness = 0.1.dp,
                color = colorResource(R.color.color_888888)
            )
            UserCenterEntry(
                painter = painterResource(R.mipmap.ic_entry_activity),
                label = stringResource(R.string.label_entry_activity),
                description = stringResource(R.string.des_entry_activity),
                onClick = { actions.onActivityClick() }
            )
            HorizontalDivider(
                modifier = Modifier
                    .padding(start = 36.dp)
                    .fillMaxWidth(),
                thickness = 0.1.dp,
                color = colorResource(R.color.color_888888)
            )
            UserCenterEntry(
                painter = painterResource(R.mipmap.ic_entry_order),
                label = stringResource(R.string.label_entry_order),
                description = stringResource(R.string.des_entry_order),
                onClick = { actions.onOrderClick() }
            )
            HorizontalDivider(
                modifier = Modifier
                    .padding(start = 36.dp)
                    .fillMaxWidth(),
                thickness = 0.1.dp,
                color = colorResource(R.color.color_888888)
            )
            // The promote record row is last and has no divider after it, so no line sits against
            // the bottom edge of the card.
            UserCenterEntry(
                painter = painterResource(R.mipmap.ic_promote_record),
                label = stringResource(R.string.label_entry_promote),
                description = stringResource(R.string.des_entry_promote),
                onClick = { actions.onPromoteRecordClick() }
            )
        }
    }
}

/**
 * Preview with default-constructed actions and wallet data.
 */
@Composable
@Preview
fun EntriesGroupPreview() {
    val actions = UserCenterActions()
    val walletData = AccountWalletBean()
    // Passing null for the showcase state means the showcase row never appears in this preview;
    // the cart row still depends on the default promoter value and on KVUtils.
    EntriesGroup(actions, walletData, null)
}


/**
 * Lays out one entry as a fixed-height row with the icon and label pushed to the start and the
 * description and arrow pushed to the end.
 */
@Composable
private fun UserCenterEntry(
    painter: Painter,
    label: String,
    description: String,
    onClick: () -> Unit
) {
    // The whole 56dp row is the click target through noRippleClick, not just the text or the
    // arrow.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .noRippleClick(click = onClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧：图标和标题
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 24dp icon width is part of the 36dp divider inset used in EntriesGroup.
            Image(painter, "", Modifier.size(24.dp))
            SpacerH(12.dp)
            Text(
                text = label,
                color = colorResource(R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // 右侧：描述文字和箭头
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Limited to one line with an ellipsis so a long description cannot grow the row past
            // its fixed 56dp height.
            Text(
                text = description,
                color = colorResource(R.color.color_888888),
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            SpacerH(4.dp)
            // The 12dp arrow follows a 4dp gap after the description, both grouped in the
            // end-aligned inner row.
            Image(painterResource(R.mipmap.ic_right_arrow_small), "", Modifier.size(12.dp))
        }
    }
}
