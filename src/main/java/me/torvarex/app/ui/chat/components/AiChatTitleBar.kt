/*
 * Draws the chat screen's top bar as one row: a back button, a 42dp icon and a fixed bold title. A
 * back tap is handed straight to the caller through onBackClick, so the caller decides what going
 * back means.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.ui.common.components.CommonNavigationIcon

@Composable
fun AiChatTitleBar(
    onBackClick: () -> Unit
) {
    // navigationBarsPadding insets the row away from the system navigation bars before it
    // stretches to full width. The three items sit 6dp apart and are centred vertically.
    Row(
        modifier = Modifier
            .navigationBarsPadding()
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CommonNavigationIcon(onBackClick = onBackClick)
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(R.mipmap.ic_ai_chat_nav),
            contentDescription = null,
            modifier = Modifier.size(42.dp)
        )
        Text(text = "灵蝶AI", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
