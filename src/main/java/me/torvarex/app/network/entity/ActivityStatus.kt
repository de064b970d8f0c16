/*
 * Three activity states, each carrying a fixed display label in displayName.
 */
package me.torvarex.app.network.entity

enum class ActivityStatus(val displayName: String) {
    READY("未开始"),
    ING("进行中"),
    END("已结束")
}
