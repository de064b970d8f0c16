/*
 * Draws the chat's welcome card as a column. An optional HH:mm time line comes first, then a white
 * rounded panel holding the assistant icon with the greeting, a prompt line, and one tappable row
 * for each DefaultQuestion entry. Tapping a row passes that entry's content string to action. The
 * card keeps no state beyond the remembered time.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Locale
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick

/**
 * The welcome card at the start of the chat: a greeting and the default questions, each sent as a
 * question when tapped. The time of the greeting shows above it when showTimestamp is true.
 */
@Composable
fun AiChatEmptyItem(
    showTimestamp: Boolean,
    action: (String) -> Unit,
) {
    // remember fixes the time at first composition, so the label shows when the card first
    // appeared rather than the current time. For example, a card first drawn at 09:05 still reads
    // 09:05 at 09:20. The time is read again only if the card leaves composition and returns. The
    // format is 24-hour in the device locale.
    val timestamp = remember { TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault())) }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When this is false, the slot stays empty and spacedBy adds no 12dp gap for it, so the
        // panel sits at the top of the column.
        if (showTimestamp) {
            Text(text = timestamp, color = Color(0xFF999999), fontSize = 12.sp)
        }
        // background comes before padding, so the white fill covers the 16dp inset as well as the
        // content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_ai_chat_empty),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp)
                )
                Text(
                    text = "你好，我是你的AI助手，有什么问题尽管问我",
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            Text(text = "你可以这样问我：", color = Color(0xFF999999), fontSize = 13.sp)
            // Rows follow the declaration order of DefaultQuestion, so adding an entry adds a row
            // with no other change. Each row's noRippleClick comes before its padding, so the
            // whole padded row responds to taps.
            DefaultQuestion.entries.forEach { question ->
                Text(
                    text = question.content,
                    color = Color.Black,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF5F6FA), RoundedCornerShape(10.dp))
                        .noRippleClick { action(question.content) }
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                )
            }
        }
    }
}
