/*
 * Takes no parameters and keeps no state, so every call draws the same bubble: a 20dp icon and a
 * fixed grey label side by side, centred vertically, with 8dp between them.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R

/**
 * Stands in for an answer that has not started arriving yet.
 */
@Composable
fun AiChatLoadingItem() {
    // RoundedCornerShape takes its radii as top-start, top-end, bottom-end, bottom-start, so the
    // small 4dp corner sits top-left, the same shape as the answer bubbles in this package.
    Row(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(4.dp, 16.dp, 16.dp, 16.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The null contentDescription means accessibility services read only the label beside the
        // icon.
        Image(
            painter = painterResource(R.mipmap.ic_ai_chat_waiting),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Text(text = "正在思考中...", color = Color(0xFF666666), fontSize = 14.sp)
    }
}
