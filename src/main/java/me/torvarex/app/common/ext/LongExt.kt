/*
 * Formats Long values for display: counts in units of ten thousand with a w suffix, millisecond
 * durations as clock text, and past epoch-millisecond timestamps as relative Chinese phrases or
 * TimeUtils dates.
 */
package me.torvarex.app.common.ext

import com.blankj.utilcode.util.TimeUtils
import java.util.Locale
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

/**
 * 将数字转换成以万(w)为单位的可读字符串
 */
fun Long.formatToReadableCount(): String {
    if (this < 10000) {
        return this.toString()
    }

    val valueInWa = this.toDouble() / 10000
    // A zero remainder means a whole number: 20000 gives 2w, 12345 gives 1.2w, and 19999 gives
    // 2.0w because rounding happens after this check.
    return if (valueInWa % 1 == 0.0) {
        // 当小数位是0时，不显示小数部分
        "%dw".format(Locale.US, valueInWa.toLong())
    } else {
        "%.1fw".format(Locale.US, valueInWa)
    }
}

fun Long.formatDuration(): String {
    // Negative input becomes 0; 3725000 ms gives 1:02:05 and 65000 ms gives 1:05.
    val seconds: Long = if (this < 0) 0 else this / 1000

    val hours = seconds / 3600
    val mins = (seconds % 3600) / 60
    val secs = seconds % 60

    return if (hours > 0) {
        // 超过一小时，显示 h:mm:ss
        String.format(Locale.getDefault(), "%d:%02d:%02d", hours, mins, secs)
    } else {
        // 不足一小时，显示 m:ss
        String.format(Locale.getDefault(), "%d:%02d", mins, secs)
    }
}

fun Long.toSemanticTime(): String {
    val currentTime = System.currentTimeMillis()
    // A future timestamp makes diff negative, so it lands in the first branch.
    val diff = currentTime - this

    return when {
        diff <= 1.minutes.inWholeMilliseconds -> "刚刚"
        diff <= 1.hours.inWholeMilliseconds -> "${diff.milliseconds.inWholeMinutes}分钟前"
        diff <= 24.hours.inWholeMilliseconds -> "${diff.milliseconds.inWholeHours}小时前"
        diff <= 7.days.inWholeMilliseconds -> {
            "${diff.milliseconds.inWholeDays}天前 ${TimeUtils.millis2String(this, "HH:mm")}"
        }

        diff <= 365.days.inWholeMilliseconds -> TimeUtils.millis2String(this, "M月d日")
        else -> TimeUtils.millis2String(this, "yyyy年M月d日")
    }
}
