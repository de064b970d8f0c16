/*
 * Stacks a fixed 100dp no-data image over a grey hint text, centred within whatever size the
 * caller's modifier gives. When the modifier gives no size, the column just wraps its two
 * children.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV

/**
 * 列表内的空数据占位，比整页的 CommonEmptyPage 小一号，放在列表项或局部区域里。
 */
@Composable
fun CommonEmpty(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.mipmap.ic_no_data),
            contentDescription = "",
            modifier = Modifier.size(100.dp)
        )
        SpacerV(8.dp)
        // The colour is read from a color resource rather than written here, so resource
        // qualifiers such as a night variant can change it.
        Text(
            text = "暂无数据",
            color = colorResource(id = R.color.color_555555),
            fontSize = 13.sp
        )
    }
}
