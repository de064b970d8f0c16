package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.momentsTitleWithNum

// The title row shown above a moment:
// an icon followed by a title whose number part is styled differently.
@Composable
private fun SocietySquareMomentsCommonTitle(
    iconResId: Int,
    title: String?
) {
    // The title is split into the text before, the number and the text after
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = iconResId),
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        SpacerH(4.dp)

        // A null title falls back to three empty parts, so the row still renders, showing the icon
        // followed only by the two padding spaces.
        val title = title?.momentsTitleWithNum() ?: Triple("", "", "")
        val text = buildAnnotatedString {
            append(title.first) // 前面的文本

            withStyle(
                style = SpanStyle(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.robotocondensed))
                )
            ) {
                // The number is padded with a space on each side to set it apart from the
                // surrounding text. This bold 18sp style overrides the Text's 14sp only within
                // this span.
                append(" ${title.second} ")
            }

            append(title.third) // 后面的文本
        }
        // The color and 14sp size apply to the whole string, including the before and after parts.
        Text(
            text = text,
            color = colorResource(R.color.color_000000),
            fontSize = 14.sp,
        )
    }
}
