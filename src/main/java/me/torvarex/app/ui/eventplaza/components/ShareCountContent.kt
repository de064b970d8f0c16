/*
 * Draws a share control for a plaza content item: a 34dp share icon above the share count, centred
 * and 6dp apart. Tapping anywhere in the column, with no ripple, calls the onShare callback given
 * when the class is built. The instance is called as a composable inside an AnimatedVisibility
 * content block.
 */
package me.torvarex.app.ui.eventplaza.components

import androidx.compose.animation.AnimatedVisibilityScope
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
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.EventPlazaBean

internal class ShareCountContent(
    private val onShare: () -> Unit,
    private val content: EventPlazaBean.EventPlazaContent,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier.noRippleClick(click = onShare),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_activity_square_share),
                contentDescription = "",
                modifier = Modifier.size(34.dp),
            )
            Text(
                text = content.shareCount ?: "0",
                color = colorResource(R.color.color_FFFFFF),
                fontSize = 12.sp,
            )
        }
    }
}
