package me.torvarex.app.ui.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.JoinSocietyEvent
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonNavigationIcon

@Composable
private fun JoinBanner() {
    // Modifier order sets the layout: the outer padding leaves a margin outside the black pill,
    // RoundedCornerShape(50) rounds each end by half the 44dp height (22dp), and the inner padding
    // insets the text and button from the pill's edges.
    Row(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .padding(bottom = 10.dp)
            .fillMaxWidth()
            .height(44.dp)
            .background(Color.Black, RoundedCornerShape(50))
            .padding(start = 16.dp, end = 8.dp)
            .clickable { },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "加入领地与其他成员进行互动",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        // The banner does not join anything itself; it only posts a JoinSocietyEvent on AppBus for
        // whatever listens there.
        CommonConfirmBtn(
            modifier = Modifier.size(72.dp, 32.dp),
            text = "加入",
            fontSize = 14.sp,
            backgroundColor = Color(0xFFAAFF37),
            contentColor = Color.Black,
            onClick = { AppBus.postOneShot(JoinSocietyEvent()) },
        )
    }
}

@Composable
private fun ChatGroupTitle(content: String, onBackClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the container color is overridden to white; every other app bar color keeps its
        // Material default.
        TopAppBar(
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_chat_group_title),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                    )
                    SpacerH(8.dp)
                    Text(text = content, color = Color.Black.copy(alpha = 0.9f), fontSize = 18.sp)
                }
            },
            navigationIcon = { CommonNavigationIcon(onBackClick = onBackClick) },
            colors = TopAppBarDefaults.topAppBarColors().copy(
                containerColor = Color.White,
            ),
        )
        // The hairline divider sits under the app bar, which is why both are stacked in one
        // Column.
        HorizontalDivider(modifier = Modifier.fillMaxWidth(), thickness = 0.5.dp, color = Color(0xFFD7D7D7))
    }
}

@Preview(showBackground = true, heightDp = 44)
@Composable
fun ChatGroupTitlePreview() {
    ChatGroupTitle("Sample Title", {})
}
