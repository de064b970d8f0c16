/*
 * Draws one pill-shaped chip for a generation type whose colours follow bean.isSelect. A tap only
 * calls onItemClick, so changing the selection and recomposing with the new bean is left to the
 * caller.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.dialog.AiGenerateTypeBean

@Composable
fun AiGenerateTypeItem(
    bean: AiGenerateTypeBean,
    onItemClick: () -> Unit,
) {
    // Fifty percent corners keep both ends fully round at any height, and sharing the shape keeps
    // the border and the fill aligned.
    val shape = RoundedCornerShape(50)
    // Selected gives a black fill, transparent border and white text; unselected gives a
    // transparent fill, thin grey border and black text. fillMaxHeight means the parent must set
    // the chip's height.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .border(
                width = 0.5.dp,
                color = if (bean.isSelect) Color.Transparent else Color(0xFFE4E4E5),
                shape = shape
            )
            .background(
                color = if (bean.isSelect) Color.Black else Color.Transparent,
                shape = shape
            )
            .padding(horizontal = 14.dp)
            .noRippleClick(click = { onItemClick() }),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = bean.name,
            color = if (bean.isSelect) Color.White else Color.Black,
            fontSize = 14.sp
        )
    }
}
