package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * One figure of a statistics card: its label, its value as text and its change against the day
 * before (a fraction, 0.12 for +12%), or null when there is none.
 */
internal data class StateMetric(
    val label: String,
    val value: String,
    val growthRate: Float? = null,
)

/**
 * A null figure shows as "--".
 */
internal fun Number?.metricText(): String = when (this) {
    null -> "--"
    is Double, is Float -> String.format(Locale.getDefault(), "%.2f", this.toDouble())
    else -> toString()
}

/**
 * Figures laid out three to a row; a rise shows in red, a fall in green.
 */
@Composable
internal fun StateMetricGrid(metrics: List<StateMetric>, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(14.dp)) {
        metrics.chunked(3).forEach { rowMetrics ->
            Row(modifier = Modifier.fillMaxWidth()) {
                rowMetrics.forEach { metric ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(text = metric.label, color = Color(0xFF999999), fontSize = 12.sp)
                        Text(text = metric.value, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        metric.growthRate?.let { rate ->
                            val percent = String.format(Locale.getDefault(), "%.1f%%", rate * 100)
                            Text(
                                text = if (rate >= 0f) "+$percent" else percent,
                                color = if (rate >= 0f) Color(0xFFFF4D4F) else Color(0xFF23B26D),
                                fontSize = 11.sp
                            )
                        }
                    }
                }
                // Short rows keep the same column widths as full ones.
                repeat(3 - rowMetrics.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
