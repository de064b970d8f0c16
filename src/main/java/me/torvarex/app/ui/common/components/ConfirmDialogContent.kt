/*
 * Renders the body of a confirmation dialog: a white rounded card holding an optional centered
 * title and message, a dark full-width confirm button and an optional text-only cancel row. The
 * gaps between parts depend on which of title and content are non-empty, so the same function lays
 * out title-only, message-only and combined dialogs. Callers must pass confirmClick. The cancel
 * row appears only when enableCancel is true, and its callback may be null.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick

@Composable
fun ConfirmDialogContent(
    title: String = "",
    content: String = "",
    confirmText: String = "",
    cancelText: String = "",
    enableCancel : Boolean = false,
    cancelClick : (() -> Unit)? = null,
    confirmClick : () -> Unit,
) {
    // The 0.67 fraction applies to the width constraints this composable receives, so the card's
    // size depends on the container that hosts it.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.67f)
            .background(
                colorResource(R.color.color_FFFFFF),
                RoundedCornerShape(16.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The first positional padding argument is horizontal, giving 24dp at the sides and 20dp
        // at the top and bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if(title.isNotEmpty()){
                // A title-only dialog gets 20dp above the title, which pairs with the 24dp added
                // below it further down.
                if (content.isEmpty()){
                    SpacerV(20.dp)
                }
                Text(
                    text = title,
                    color = colorResource(R.color.color_000000_90),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
            // The 14dp gap is added only when both a title and a message are shown.
            if(content.isNotEmpty() && title.isNotEmpty()){
                SpacerV(14.dp)
            }
            // Traced through: with title and message, the layout is title, 14dp, message, 16dp,
            // then button. With the message only, it is message, 16dp, then button. With neither,
            // only 24dp sits above the button.
            if (content.isNotEmpty()){
                Text(
                    text = content,
                    color = colorResource(R.color.color_000000_80),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                SpacerV(16.dp)
            } else {
                SpacerV(24.dp)
            }

            // The confirm button is always drawn, even when confirmText is empty.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .fillMaxWidth()
                    .background(
                        colorResource(R.color.color_0F0D15),
                        RoundedCornerShape(10.dp)
                    )
                    .noRippleClick {
                        confirmClick()
                    },
                contentAlignment = Alignment.Center
            ) {
                // The label is held to one line within 80% of the button width, so long text is
                // clipped rather than wrapped.
                Text(
                    text = confirmText,
                    modifier = Modifier.fillMaxWidth(0.8f),
                    color = colorResource(R.color.white),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
            // When enableCancel is true but cancelClick is null, the cancel row shows cancelText
            // but does nothing when tapped.
            if(enableCancel){
                SpacerV(13.dp)
                Box(
                    Modifier
                        .fillMaxWidth()
                        .noRippleClick {
                            cancelClick?.invoke()
                        },
                    contentAlignment = Alignment.Center) {
                    Text(
                        text = cancelText,
                        color = colorResource(R.color.color_000000_40),
                        fontSize = 13.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * The preview shows a title-only dialog with cancel enabled, rendered in both light and dark
 * themes.
 */
@PreviewLightDark
@Composable
private fun ConfirmDialogContentPreview() {
    ConfirmDialogContent(
       "定位权限未开启", "","开启权限","暂不开启",true, confirmClick = { }
    )
}
