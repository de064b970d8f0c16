/*
 * Lays out one card from a ChatOperationBean: the bean's icon and title in a header row, then one
 * tappable grey block for each entry of operationList, in list order. The whole PresetQuestion
 * object goes to action, so the caller gets both title and content, not only the text shown. No
 * state is kept; the card is rebuilt from the bean on each recomposition.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.chat.PresetQuestion

/**
 * A shortcut card: its icon and title, then its preset questions; tapping one hands it to action.
 */
@Composable
fun ChatOperationItem(
    bean: ChatOperationBean,
    action: (PresetQuestion) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // bean.icon goes straight to painterResource, so it has to be a drawable or mipmap
            // resource id.
            Image(
                painter = painterResource(bean.icon),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Text(text = bean.title, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        // noRippleClick comes before padding in the chain, so the tap area covers the whole padded
        // block and not just the text.
        bean.operationList.forEach { question ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF5F6FA), RoundedCornerShape(10.dp))
                    .noRippleClick { action(question) }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // title and content are each optional; a question with both null still draws a
                // tappable block that holds only its padding.
                question.title?.let {
                    Text(text = it, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                }
                question.content?.let {
                    Text(text = it, color = Color(0xFF666666), fontSize = 13.sp)
                }
            }
        }
    }
}
