package me.torvarex.app.ui.home.poi.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.MapContentInfo

/**
 * A "merchant" bizType shows the merchant short name. Any other or missing type shows the user
 * nickname.
 */
@Composable
private fun UserNameBubble(
    info: MapContentInfo
) {
    // 用户名称气泡
    val shortName = when (info.bizPoiInfo?.bizType) {
        "merchant" -> info.bizPoiInfo?.merchantInfo?.shortName
        else -> info.bizPoiInfo?.userInfo?.nickname
    }
    // 用户名容器
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.noRippleClick { }
    ) {
        // 三角形
        Image(
            painter = painterResource(id = R.mipmap.ic_triangle),
            contentDescription = null,
            modifier = Modifier
                .size(10.dp, 7.dp)
                .offset(y = 1.dp)
        )
        // The triangle above is shifted down 1dp so it overlaps this pill and leaves no seam.
        // RoundedCornerShape(50) means 50 percent, which gives fully round ends.
        Box(
            modifier = Modifier
                .widthIn(max = 158.dp)
                .background(
                    color = Color(0xFFF0F0F0),
                    shape = RoundedCornerShape(50)
                )
                .padding(horizontal = 8.dp, vertical = 3.dp),
            contentAlignment = Alignment.Center
        ) {
            // The name cross-animates whenever it changes. One line, the 158dp max width and the
            // ellipsis keep long names inside the pill.
            AnimatedContent(
                targetState = shortName,
                contentAlignment = Alignment.Center
            ) { name ->
                Text(
                    text = name.toString(),
                    fontSize = 13.sp,
                    color = Color(0xFF444444),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Crop fills the full-width 100dp strip and trims the image edges instead of leaving empty bands.
 */
@Composable
private fun PoiBottomSheetTopBg(

) {
    // 顶部背景图片
    Image(
        painter = painterResource(id = R.mipmap.bg_poi_bottom_sheet_top),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun LocationAndTimeRow(
    address: String, timeStr: String
) {
    // The address row is weighted without fill, so it only takes the width left after the time
    // text. A long address gets ellipsized while the time always shows in full.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // 位置
        Row(
            modifier = Modifier.weight(1f, false),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_poi_localtion),
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
            SpacerH(2.dp)
            Text(
                text = address,
                fontSize = 12.sp,
                color = Color(0xFF888894),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false
            )
        }
        Text(
            text = timeStr,
            fontSize = 12.sp,
            color = Color(0xFFA7A7AE)
        )
    }
}
