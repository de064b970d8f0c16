/*
 * Reads the chat entity out of the UI model and right-aligns two optional parts: a row of 80dp
 * square thumbnails and a text bubble. Each thumbnail reports its own position in imageList, so
 * the caller can open the preview on the right image. A part is left out when its list or text is
 * empty, so a message with neither draws only an empty column.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.chat.AiChatMessageUiModel

/**
 * The user's question on the right: its images in a row, each opening the preview at its index
 * through action, and the text in a dark bubble under them.
 */
@Composable
fun AiChatSendItem(
    uiModel: AiChatMessageUiModel,
    action: (Int) -> Unit,
) {
    val entity = uiModel.chatEntity
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.End
    ) {
        // With no images, no row is composed, so the column's 8dp spacing does not push the text
        // bubble down.
        if (entity.imageList.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // index is the position in imageList: tapping the third thumbnail calls action(2).
                entity.imageList.forEachIndexed { index, image ->
                    AsyncImage(
                        model = image,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(80.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .noRippleClick { action(index) }
                    )
                }
            }
        }
        if (entity.messageContent.isNotEmpty()) {
            // widthIn caps the bubble at 280dp, so long text wraps while short text keeps the
            // bubble narrow against the right edge. The 4dp corner is top-right, which mirrors the
            // answer bubbles.
            Text(
                text = entity.messageContent,
                color = Color.White,
                fontSize = 16.sp,
                modifier = Modifier
                    .widthIn(max = 280.dp)
                    .background(Color.Black, RoundedCornerShape(16.dp, 4.dp, 16.dp, 16.dp))
                    .padding(horizontal = 14.dp, vertical = 10.dp)
            )
        }
    }
}
