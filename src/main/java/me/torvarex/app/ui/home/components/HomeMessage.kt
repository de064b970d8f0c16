/*
 * Draws a 40dp tappable message icon. Only when the unread count is positive, it adds a red badge
 * pinned to the icon's top-right corner and pushed partly outward. The badge text is capped at
 * "99+", so large counts keep the badge narrow.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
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
import me.torvarex.app.common.ext.noRippleClick

/**
 * 首页消息入口：消息图标，未读数大于 0 时在右上角显示红色角标，超过 99 显示 "99+"。
 * The badge sits partly outside the icon, so the host view must not clip its children.
 */
@Composable
fun HomeMessage(unreadCount: Int, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .noRippleClick { onClick() }
    ) {
        Image(
            painter = painterResource(R.mipmap.ic_home_message),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
        // A count of zero or below draws no badge at all.
        if (unreadCount > 0) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 6.dp, y = (-4).dp)
                    .defaultMinSize(minWidth = 16.dp, minHeight = 16.dp)
                    .background(Color(0xFFFF3B30), RoundedCornerShape(8.dp))
                    .padding(horizontal = 4.dp)
            ) {
                Text(
                    text = if (unreadCount > 99) "99+" else unreadCount.toString(),
                    color = Color.White,
                    fontSize = 10.sp,
                    lineHeight = 12.sp
                )
            }
        }
    }
}
