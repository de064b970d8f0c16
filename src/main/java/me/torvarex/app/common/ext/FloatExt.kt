package me.torvarex.app.common.ext

import android.icu.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * 将 Float 类型距离值转为“米”或“公里”格式的字符串
 * @return 例如：123米 或 1.5公里
 */
fun Float.toFormatDistance(): String {
    // Values over 1000 become kilometres with one decimal, so 1534f gives "1.5公里", while exactly
    // 1000f stays "1000米".
    return "${if (this > 1000) "%.1f".format(this / 1000) + "公里" else this.roundToInt().toString() + "米"}"
}

/**
 * 将 Float 类型距离值转为“m”或“km”格式的字符串
 * @return 例如：123m 或 1.5km
 */
fun Float.toFormatDistanceKm(): String {
    return "${if (this > 1000) "%.1f".format(this / 1000) + "km" else this.roundToInt().toString() + "m"}"
}

/**
 * 格式化 Float，去掉尾部无效的 0，最多保留两位小数
 */
fun Float.formatMaxTwoDecimals(): String = DecimalFormat("0.##").format(this)

/**
 * 格式化 Float 固定保留两位小数，不满足位数自动补0
 */
fun Float.formatToTwoDecimals(): String = DecimalFormat("0.00").format(this)

/**
 * 安全除法，防止除以 0 或无效结果导致崩溃。
 *
 * @param divisor 除数
 * @param fallback 如果除数为 0 或 NaN，或结果为 NaN、Infinity，则返回该默认值（默认为 0f）
 * @return 除法结果或默认值
 */
fun Float.safeDiv(divisor: Float, fallback: Float = 0f): Float {
    // Also covers overflow and NaN dividends; for example, Float.MAX_VALUE.safeDiv(0.5f) is
    // infinite and returns the fallback.
    if (divisor == 0f || divisor.isNaN()) return fallback
    val result = this / divisor
    return if (result.isFinite()) result else fallback
}
