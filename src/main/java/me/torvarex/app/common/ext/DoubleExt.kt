package me.torvarex.app.common.ext

import android.icu.text.DecimalFormat

/**
 * 格式化 Double，去掉尾部无效的 0，最多保留两位小数
 */
fun Double.formatMaxTwoDecimals(): String = DecimalFormat("0.##").format(this)

/**
 * 格式化 Double 固定保留两位小数，不满足位数自动补0
 */
fun Double.formatToTwoDecimals(): String = DecimalFormat("0.00").format(this)

/**
 * 格式化 Double，整数部分按三位逗号分组，最多保留两位小数
 */
fun Double.formatWithGrouping(): String = DecimalFormat("#,##0.##").format(this)
