package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick

private val commonMomentsBgColor = Color(0xFFEAEDF4)

private val commonMomentsBgShape = RoundedCornerShape(14.dp)

@Composable
internal fun SocietySquareMomentsFooter(
    time: String,
    onClick: () -> Unit
){
    Row(
        modifier = Modifier.fillMaxWidth().noRippleClick { onClick() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = time,
            color = colorResource(R.color.color_888888),
            fontSize = 12.sp
        )
        Image(
            painter = painterResource(R.mipmap.ic_society_moments_entry),
            contentDescription = ""
        )
    }
}

@Composable
internal fun SocietySquareMomentsColumn(
    content: @Composable () -> Unit,
    onCardClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .wrapContentSize()
            .background(commonMomentsBgColor, commonMomentsBgShape)
            .padding(horizontal = 12.dp)
            .padding(top = 10.dp, bottom = 12.dp)
            .noRippleClick(onClick = onCardClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        content()
    }
}
