/*
 * Visibility options pairing integer type codes, not in declaration order, with display labels.
 */
package me.torvarex.app.ui.publish

enum class VisibleScope(
    val type: Int,
    val displayName: String
) {
    ALL(1, "所有人可见"),
    FANS(4, "粉丝可见"),
    FRIEND(3, "好友可见"),
    PRIVATE(2, "仅自己可见");
}
