/*
 * Lists the five tones shown in AiToneDialog, each with a title, a sample line, an icon resource
 * and the gradient colors for its row.
 */
package me.torvarex.app.ui.dialog

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import me.torvarex.app.R

/**
 * Declaration order sets the row order, because the dialog iterates entries. colorList feeds a
 * vertical gradient, with the first color at the top.
 */
enum class AiTone(val title: String, val content: String, @DrawableRes val icon: Int, val colorList: List<Color>) {
    HAPPY("开心", "哇！今天运气爆棚！", R.mipmap.ic_ai_tone_happy, listOf(Color(0xFFFFF5E1),Color(0xFFFFFCEC))),
    LEISURE("休闲", "闲逛中，发现美好。", R.mipmap.ic_ai_tone_leisure, listOf(Color(0xFFE6FDE7),Color(0xFFF6FDE8))),
    GLOOMY("忧郁", "心事重重…", R.mipmap.ic_ai_tone_gloomy, listOf(Color(0xFFEFF6FF),Color(0xFFF9F7FF))),
    EXCITED("振奋", "冲就对了！必胜！", R.mipmap.ic_ai_tone_excited, listOf(Color(0xFFFFF2F1),Color(0xFFFFF9F5))),
    NORMAL("平常", "普通的一天，平常心。", R.mipmap.ic_ai_tone_normal, listOf(Color(0xFFE1F9FF),Color(0xFFF0F8FF))),
}
