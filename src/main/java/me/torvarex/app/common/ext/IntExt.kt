package me.torvarex.app.common.ext

/**
 * 格式化除法并返回保留两位小数的字符串
 * @param divisor 除数
 * @return 格式化后的字符串，如 "3.14"
 */
fun Int.formatDivisionToString(divisor: Int): String {
    // Returns this instead of dividing, which would give Infinity or NaN.
    if (divisor == 0) return "0.00"
    return "%.2f".format(this.toDouble() / divisor)
}
