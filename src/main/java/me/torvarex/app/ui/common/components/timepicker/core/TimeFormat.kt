package me.torvarex.app.ui.common.components.timepicker.core

/**
 * 时间滚轮的小时制式。
 */
enum class TimeFormat {
    /** 24 小时制，小时从 00 到 23 */
    HOUR_24,
}
