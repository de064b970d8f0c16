/*
 * Builds a sales statistics card from one AiChatSaleStateBean: a header, an optional product row,
 * then three grids of six figures each, which StateMetricGrid wraps three to a row.
 * showBeforeDayData is read once at the top. It decides which field of each day/before-day pair
 * the first two grids read, and which label their titles use. The change fields are the same
 * either way. Every figure goes through metricText, so a missing one shows as dashes.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.network.entity.AiChatSaleStateBean

/**
 * The statistics of the user's product sales: the product, the day's figures (the day before's
 * when showBeforeDayData is true) for sales and for IDO sales with their change, and the running
 * totals.
 */
@Composable
fun SaleStateItem(bean: AiChatSaleStateBean) {
    // Comparing with true turns a null flag into false, so a missing flag shows the day's figures.
    val beforeDay = bean.showBeforeDayData == true
    // The same label feeds both daily section titles, so the titles always name the day the
    // figures come from.
    val dayLabel = if (beforeDay) "昨日" else "今日"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "分销数据", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // The product row shows when either the name or the image is present. With a null image,
        // the 48dp box stays in the layout; with a null name, the text is empty.
        if (bean.goodsName != null || bean.goodsImage != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AsyncImage(
                    model = bean.goodsImage,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                )
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        text = bean.goodsName.orEmpty(),
                        color = Color.Black,
                        fontSize = 14.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The price line appears when either bound exists, and the other bound then
                    // shows as dashes. For example, a Double minimum of 9.9 with a null maximum
                    // gives ¥9.90 - ¥--.
                    if (bean.minDisPrice != null || bean.maxDisPrice != null) {
                        Text(
                            text = "¥${bean.minDisPrice.metricText()} - ¥${bean.maxDisPrice.metricText()}",
                            color = Color(0xFFFF4D4F),
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
        // The title joins dayLabel with fixed text, so it switches together with the flag.
        Text(text = "${dayLabel}带货", color = Color(0xFF666666), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // Each figure picks its day or before-day field by the flag, while its change field stays
        // fixed. Decimal values get two places: an order amount of 12.5 as a Double shows 12.50,
        // while an integer count shows as it is.
        StateMetricGrid(
            metrics = listOf(
                StateMetric(
                    "曝光",
                    (if (beforeDay) bean.actualBeforeDayExposureCount else bean.actualDayExposureCount).metricText(),
                    bean.actualExposureCountIncrease
                ),
                StateMetric(
                    "浏览",
                    (if (beforeDay) bean.actualBeforeDayViewCount else bean.actualDayViewCount).metricText(),
                    bean.actualViewCountIncrease
                ),
                StateMetric(
                    "分享",
                    (if (beforeDay) bean.actualBeforeDayShareCount else bean.actualDayShareCount).metricText(),
                    bean.actualShareCountIncrease
                ),
                StateMetric(
                    "订单数",
                    (if (beforeDay) bean.actualBeforeDayOrderCount else bean.actualDayOrderCount).metricText(),
                    bean.actualOrderCountIncrease
                ),
                StateMetric(
                    "订单金额",
                    (if (beforeDay) bean.actualBeforeDayOrderAmount else bean.actualDayOrderAmount).metricText(),
                    bean.actualOrderAmountIncrease
                ),
                StateMetric(
                    "预估佣金",
                    (if (beforeDay) bean.actualBeforeDayEstimatedCommission else bean.actualDayEstimatedCommission).metricText(),
                    bean.actualEstimatedCommissionIncrease
                ),
            ),
            modifier = Modifier.fillMaxWidth()
        )
        Text(text = "${dayLabel}IDO", color = Color(0xFF666666), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // The labels match the grid above in the same order, so the two grids line up column by
        // column. The order-count figure passes no change, so its growthRate stays null and no
        // percentage line is drawn under it.
        StateMetricGrid(
            metrics = listOf(
                StateMetric(
                    "曝光",
                    (if (beforeDay) bean.idoBeforeDayExposureCount else bean.idoDayExposureCount).metricText(),
                    bean.idoExposureCountIncrease
                ),
                StateMetric(
                    "浏览",
                    (if (beforeDay) bean.idoBeforeDayViewCount else bean.idoDayViewCount).metricText(),
                    bean.idoViewCountIncrease
                ),
                StateMetric(
                    "分享",
                    (if (beforeDay) bean.idoBeforeDayShareCount else bean.idoDayShareCount).metricText(),
                    bean.idoShareCountIncrease
                ),
                StateMetric(
                    "订单数",
                    (if (beforeDay) bean.idoBeforeDayOrderCount else bean.idoDayOrderCount).metricText()
                ),
                StateMetric(
                    "订单金额",
                    (if (beforeDay) bean.idoBeforeDayOrderAmount else bean.idoDayOrderAmount).metricText(),
                    bean.idoOrderAmountIncrease
                ),
                StateMetric(
                    "预估佣金",
                    (if (beforeDay) bean.idoBeforeDayEstimatedCommission else bean.idoDayEstimatedCommission).metricText(),
                    bean.idoEstimatedCommissionIncrease
                ),
            ),
            modifier = Modifier.fillMaxWidth()
        )
        Text(text = "累计", color = Color(0xFF666666), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // The totals ignore the flag and put orders, amount and commission first, so their columns
        // differ from the daily grids. None of them passes a change, so this grid has no
        // percentage lines.
        StateMetricGrid(
            metrics = listOf(
                StateMetric("订单数", bean.totalOrderCount.metricText()),
                StateMetric("订单金额", bean.totalOrderAmount.metricText()),
                StateMetric("预估佣金", bean.totalEstimatedCommission.metricText()),
                StateMetric("曝光", bean.totalExposureCount.metricText()),
                StateMetric("浏览", bean.totalViewCount.metricText()),
                StateMetric("分享", bean.totalShareCount.metricText()),
            ),
            modifier = Modifier.fillMaxWidth()
        )
    }
}
