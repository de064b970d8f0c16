/*
 * Pairs each of five input shortcuts with a mipmap icon id and a label, ordinals 0 to 4 in
 * declaration order.
 */
package me.torvarex.app.ui.chat.components

import me.torvarex.app.R

enum class FixedInput(
    val icon: Int,
    val content: String,
) {
    TYPE_1(R.mipmap.ic_fixedinput_1, "玩赚领地"),
    TYPE_2(R.mipmap.ic_fixedinput_2, "领地运营"),
    TYPE_3(R.mipmap.ic_fixedinput_3, "互动消息"),
    TYPE_4(R.mipmap.ic_fixedinput_4, "AI帮写"),
    TYPE_5(R.mipmap.ic_fixedinput_5, "AI海报")
}
