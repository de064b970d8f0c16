/*
 * Draws the option rows under a publish editor: location, service type and price, activity time
 * and head count, visibility, linked society and linked shop item. DynamicActionColumn reads
 * DynamicActionColumnState and decides, from the publish type and state, which rows appear, what
 * they display and whether taps go through. Every tap or clear is passed to PublishActions instead
 * of changing the state here. ActionItem draws one row with an icon and bold title on the left,
 * and a tappable value or grey hint with optional arrow and close icons on the right.
 */
package me.torvarex.app.ui.publish.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.blankj.utilcode.util.TimeUtils

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.SocietyType
import me.torvarex.app.ui.publish.DynamicActionColumnState
import me.torvarex.app.ui.publish.PublishActions
import me.torvarex.app.ui.publish.PublishType
import me.torvarex.app.ui.publish.VisibleScope

/**
 * A society whose isShopMaster() is true locks the location and the society link on a GENERAL
 * post: no arrow, no close icon, and taps are ignored. A null society counts as not a shop master,
 * because every check is written as != true.
 */
@Composable
fun DynamicActionColumn(
    state: DynamicActionColumnState,
    actions: PublishActions
) {
    // Because this when is used as a value, it must cover every PublishType. A new type needs its
    // own location title here, or this stops compiling.
    val locationTitle = when (state.publishType) {
        PublishType.GENERAL -> stringResource(R.string.marker_place)
        PublishType.ACTIVITY -> stringResource(R.string.publish_activity_location_title)
        PublishType.SUPPLY_DEMAND -> stringResource(R.string.publish_server_location_title)

    }

    Column(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        // The rating row appears only for a share order. A missing productRating is passed to
        // PublishRatingsRow as -1, and each new rating goes straight to onRatingChanged.
        if (state.shareOrder != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(R.mipmap.ic_publish_order_score),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp)
                    )
                    SpacerH(6.dp)
                    Text(

                        text = "商品评分",
                        color = colorResource(R.color.color_000000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )

                }
                PublishRatingsRow(state.shareOrder.productRating ?: -1) {
                    actions.onRatingChanged(it)
                }
            }
        }
        // Worked cases. GENERAL, not a shop master, no position: an arrow shows and a tap opens
        // the chooser. The same with a position: a close icon replaces the arrow and clears it.
        // GENERAL with a shop master: neither icon shows and the tap does nothing. ACTIVITY or
        // SUPPLY_DEMAND: the arrow always shows, there is never a close icon, and a tap always
        // opens the chooser.
        ActionItem(
            icon = R.mipmap.ld_home_dynamic_location,
            title = locationTitle,
            info = state.position?.title ?: "",
            infoHint = stringResource(R.string.select_location),
            showArrow = (state.selectedSociety?.isShopMaster() != true && state.position == null) || state.publishType != PublishType.GENERAL,
            showClose = state.position != null && (state.selectedSociety?.isShopMaster() != true) && state.publishType == PublishType.GENERAL,
            onClick = {
                if (state.selectedSociety?.isShopMaster() != true || state.publishType != PublishType.GENERAL) {
                    actions.choosePosition()
                }
            },
            onClose = { actions.clearPosition() }
        )
        if (state.publishType == PublishType.SUPPLY_DEMAND) {
            // Only the first element of selectedServer is shown. A null selection falls back to
            // the hint.
            ActionItem(
                icon = R.mipmap.ic_publish_server_type,
                title = stringResource(R.string.publish_server_type),
                info = state.selectedServer?.first ?: "",
                infoHint = stringResource(R.string.default_choose_hint),
                showArrow = true,
                showClose = false,
                onClick = { actions.chooseServer() },
            )
            // A null or blank price shows the hint. Otherwise the price is prefixed, so "30" shows
            // as "¥ 30".
            ActionItem(
                icon = R.mipmap.ic_publish_price,
                title = stringResource(R.string.publish_server_price),
                info = if (state.serverPrice.isNullOrBlank()) "" else "¥ ${state.serverPrice}",
                infoHint = stringResource(R.string.publish_server_price_hint),
                showArrow = true,
                showClose = false,
                onClick = { actions.inputServerPrice() },
            )
        }

        if (state.publishType == PublishType.ACTIVITY) {
            // The range shows only when both ends are set, each formatted as month-day hour:minute
            // and joined by " - ". If either end is null, the hint shows.
            ActionItem(
                icon = R.mipmap.ic_publish_time,
                title = stringResource(R.string.publish_activity_time),
                info = if (state.activityStartTime == null || state.activityEndTime == null) {
                    ""
                } else {
                    "${TimeUtils.millis2String(state.activityStartTime, "MM-dd HH:mm")} - ${
                        TimeUtils.millis2String(
                            state.activityEndTime,
                            "MM-dd HH:mm"
                        )
                    }"
                },
                infoHint = stringResource(R.string.default_choose_hint),
                showArrow = true,
                showClose = false,
                onClick = { actions.chooseActivityTime() },
            )
            // isLimit 1 shows the unlimited text. isLimit 0 shows the limit with the 人 suffix, so
            // a limit of 20 shows "20人". Any other isLimit value shows the hint.
            ActionItem(
                icon = R.mipmap.ic_publish_people,
                title = stringResource(R.string.publish_activity_person_count),
                info = if (state.isLimit == 1) {
                    stringResource(R.string.publish_activity_unlimited_person)
                } else if (state.isLimit == 0) {
                    "${state.activityPeopleLimit}人"
                } else {
                    ""
                },
                infoHint = stringResource(R.string.publish_activity_person_hint),
                showArrow = true,
                showClose = false,
                onClick = { actions.choosePeopleCount() },
            )
        }

        // Visibility cannot be chosen for activities or share orders, so the row is omitted there.
        // A PRIVATE scope is drawn in a fixed colour instead of the default text colour.
        if (state.publishType != PublishType.ACTIVITY && state.shareOrder == null) {
            ActionItem(
                icon = R.mipmap.ld_home_dynamic_look,
                title = stringResource(R.string.look_range),
                info = state.visibleScope.displayName,
                infoHint = stringResource(R.string.default_choose_hint),
                infoColor = if (state.visibleScope == VisibleScope.PRIVATE) Color(
                    0xFFFB3748
                ) else colorResource(R.color.color_000000),
                showArrow = true,
                showClose = false,
                onClick = { actions.onVisibleScopeChanged() },
            )
        }
        // A fromH5 post, a non-GENERAL post or a shop-master society cannot change the link, and
        // the tap is ignored. The arrow appears only while nothing is linked. The close icon
        // appears only for a linked society that is not a shop master.
        ActionItem(
            icon = R.mipmap.ld_home_dynamic_link,
            title = stringResource(R.string.link_torvarex),
            info = state.selectedSociety?.societyName ?: "",
            infoHint = stringResource(R.string.dynamic_link_hint_info),
            showArrow = state.selectedSociety == null && state.publishType == PublishType.GENERAL && !state.fromH5,
            showClose = state.selectedSociety != null && !state.selectedSociety.isShopMaster() && state.publishType == PublishType.GENERAL && !state.fromH5,
            onClick = {
                if (state.publishType == PublishType.GENERAL && state.selectedSociety?.isShopMaster() != true && !state.fromH5) {
                    actions.linkSociety()
                }
            },
            onClose = { actions.clearSociety() }
        )
        // A shop item can be linked only on a GENERAL post whose linked society is not PERSONAL.
        // Clearing the society therefore also hides this row.
        if (state.selectedSociety != null && state.selectedSociety.societyType != SocietyType.PERSONAL && state.publishType == PublishType.GENERAL) {
            // Goods with fromWeb set are fixed: there is no close icon and taps are ignored. Goods
            // without fromWeb can be re-chosen by tapping or removed with the close icon. The
            // arrow shows only while no goods are selected.
            ActionItem(
                icon = R.mipmap.ld_home_dynamic_shop,
                title = stringResource(R.string.publish_link_shit),
                info = state.selectedGoods?.name ?: "",
                infoHint = "获得更多收益",
                showArrow = state.selectedGoods == null,
                showClose = state.selectedGoods != null && !state.selectedGoods.fromWeb,
                onClick = {
                    if (state.selectedGoods == null || !state.selectedGoods.fromWeb) {
                        actions.onLinkShop()
                    }
                },
                onClose = { actions.clearShop() }
            )
        }
    }
}

/**
 * infoColor's default calls colorResource, which is allowed because the function is composable.
 * onClose defaults to a no-op for rows that never show the close icon.
 */
@Composable
fun ActionItem(
    icon: Int,
    title: String,
    info: String,
    infoHint: String,
    infoColor: Color = colorResource(R.color.color_000000),
    showArrow: Boolean = false,
    showClose: Boolean = false,
    onClick: () -> Unit,
    onClose: () -> Unit = {},
) {
    // The fixed 52dp height matches the rating row, so all rows line up. SpaceBetween pushes the
    // title group left and the value group right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = "",
                modifier = Modifier.size(20.dp)
            )
            SpacerH(6.dp)
            Text(
                text = title,
                color = colorResource(R.color.color_000000),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            SpacerH(6.dp)
            // weight(1f, fill = false) lets the value shrink into the width left beside the title
            // and icons instead of pushing them out, without stretching short values. Only this
            // box carries onClick, so tapping the title or arrow does nothing.
            Box(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .noRippleClick(click = onClick),
                contentAlignment = Alignment.Center
            ) {
                // An empty info string is the only signal to show the hint. The hint is one line
                // at a fixed 14sp and is clipped rather than ellipsized when too long.
                if (info.isEmpty()) {
                    Text(
                        text = infoHint,
                        color = colorResource(R.color.color_A7A7AE),
                        fontSize = 14.sp,
                        maxLines = 1
                    )
                } else {
                    // A long value first steps down from 14sp to 12sp and is then ellipsized on
                    // its single line.
                    Text(
                        text = info,
                        color = infoColor,
                        autoSize = TextAutoSize.StepBased(12.sp, 14.sp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            if (showArrow) {
                SpacerH(4.dp)
                Image(
                    painter = painterResource(R.mipmap.ld_home_dynamic_arrow_right),
                    contentDescription = "",
                    modifier = Modifier.size(12.dp),
                )
            }
            // The close icon has its own click handler, separate from the value's onClick, so
            // clearing does not also open a chooser.
            if (showClose) {
                SpacerH(4.dp)
                Image(
                    painter = painterResource(R.mipmap.ld_publish_dynamic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .size(12.dp)
                        .noRippleClick(click = onClose)
                )
            }
        }
    }
}


/**
 * Preview composable for ActionItem.
 */
@Preview
@Composable
fun ActionItemPreview() {
    // Shows a filled value with the close icon and no arrow, the state of a cleared-able location
    // row.
    ActionItem(
        icon = R.mipmap.ic_launcher,
        title = "Location",
        info = "New York",
        infoHint = "Select location",
        infoColor = colorResource(R.color.color_000000),
        showArrow = false,
        showClose = true,
        onClick = {},
        onClose = {}
    )
}

/**
 * Preview composable for DynamicActionColumn.
 */
@Preview
@Composable
fun DynamicActionColumnPreview() {
    // A GENERAL column with scope ALL and null for the other positional arguments. Most rows show
    // their hints, and the shop row is hidden because no society is linked.
    DynamicActionColumn(
        DynamicActionColumnState(
            PublishType.GENERAL,
            null,
            null,
            null,
            VisibleScope.ALL,
            null,
            null
        ),
        PublishActions(),
    )
}
