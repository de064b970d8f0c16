/*
 * Builds the territory statistics card from one AiChatSocietyStateBean: a header with the
 * formatted stat date, a level row with icon, progress bar and experience text, then nine figures
 * that StateMetricGrid lays out as three full rows. Missing level and experience values fall back
 * to local defaults rather than hiding the row, so the level block always shows. The icon comes
 * from the bean's own getLevelIcon.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Locale
import me.torvarex.app.network.entity.AiChatSocietyStateBean

/**
 * The statistics of the user's territory: its level with the experience towards the next one, and
 * the member, content and traffic figures of the stat date with their change against the day
 * before.
 */
@Composable
fun SocietyStateItem(bean: AiChatSocietyStateBean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "领地数据", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The date shows only when statDate is non-null. It is treated as epoch milliseconds
            // and formatted in the device's default time zone, so devices in different zones can
            // show different days for the same value.
            bean.statDate?.let {
                Text(
                    text = TimeUtils.millis2String(it, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())),
                    color = Color(0xFF999999),
                    fontSize = 12.sp
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(bean.getLevelIcon()),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
            // weight(1f) gives this column the rest of the row's width, so the progress bar
            // stretches beside the fixed 36dp icon.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A null level shows as Lv.1.
                Text(text = "Lv.${bean.level ?: 1}", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                val experience = bean.experience ?: 0
                val maxExperience = bean.levelMaxExperience ?: 0
                // The bar stays empty when the maximum is zero or missing, which avoids dividing
                // by zero. The ratio is clamped: 150 of 100 fills the bar, while the text below
                // still reads 150/100.
                LinearProgressIndicator(
                    progress = { if (maxExperience > 0) (experience.toFloat() / maxExperience).coerceIn(0f, 1f) else 0f },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Black,
                    trackColor = Color(0xFFEEEEEE)
                )
                Text(text = "经验 $experience/$maxExperience", color = Color(0xFF999999), fontSize = 11.sp)
            }
        }
        // Nine figures fill exactly three rows. Total members and shares pass no rate, so they
        // show no change line.
        StateMetricGrid(
            metrics = listOf(
                StateMetric("总成员", bean.totalMembers.metricText()),
                StateMetric("联营成员", bean.jointTotalMembers.metricText(), bean.jointTotalMembersDodGrowthRate),
                StateMetric("普通成员", bean.generalTotalMembers.metricText(), bean.generalTotalMembersDodGrowthRate),
                StateMetric("新加入", bean.joinCount.metricText(), bean.joinDodGrowthRate),
                StateMetric("内容数", bean.contentCount.metricText(), bean.contentDodGrowthRate),
                StateMetric("消息数", bean.messageCount.metricText(), bean.messageDodGrowthRate),
                StateMetric("浏览量", bean.pvCount.metricText(), bean.pvDodGrowthRate),
                StateMetric("访客数", bean.uvCount.metricText(), bean.uvDodGrowthRate),
                StateMetric("分享数", bean.shareCount.metricText()),
            ),
            modifier = Modifier.fillMaxWidth()
        )
    }
}
