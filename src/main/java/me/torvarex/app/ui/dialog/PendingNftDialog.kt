/*
 * Shows a centered popup telling the user how many digital assets are waiting to be claimed. The
 * popup shows the order's cover image, the count, a claim button and a close line.
 * PendingNftDialog hosts PendingNftDialogContent in a ComposeView. The claim callback runs the
 * caller's onJumpClick and then dismisses, while the close callback only dismisses. Outside taps
 * are switched off, and back-press behaviour is left to WrapContentPopup.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.network.entity.AssetsOrderBean
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * Only coverUrl is read from assetsOrderInfo. count is shown as given.
 */
class PendingNftDialog(
    context: Context,
    assetsOrderInfo: AssetsOrderBean.AssetsOrderInfo,
    count: Int,
    onJumpClick: () -> Unit
) : WrapContentPopup(context) {
    init {
        val view = ComposeView(context).apply {
            setContent {
                PendingNftDialogContent(
                    assetsOrderInfo = assetsOrderInfo,
                    onJumpClick = {
                        onJumpClick()
                        dismiss()
                    },
                    count = count,
                    onDismiss = {
                        dismiss()
                    })
            }
        }
        setContentView(view.inPopupWindow(context))
        popupGravity = Gravity.CENTER
        setOutSideDismiss(false)
    }

}

/**
 * Keeps no state and reports taps through onJumpClick and onDismiss. Its owner decides what each
 * tap does to the popup.
 */
@Composable
fun PendingNftDialogContent(
    assetsOrderInfo: AssetsOrderBean.AssetsOrderInfo,
    count: Int,
    onJumpClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // The card takes 0.68 of the available width. The background comes before the padding, so the
    // white rounded shape covers the padded area as well.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.68f)
            .background(Color.White, shape = RoundedCornerShape(16.dp))
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SpacerV(4.dp)
        // Coil loads coverUrl asynchronously into an 80dp square. ContentScale.Crop fills the
        // square and cuts off any overflow, and the clip then rounds the corners by 8dp.
        AsyncImage(
            model = assetsOrderInfo.coverUrl,
            contentDescription = "",
            modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )

        SpacerV(14.dp)
        // count goes into the sentence unchanged. For example, 3 gives "您有3个数字资产待领取", and 0 or a
        // negative value would be shown as it is.
        Text(
            text = "您有${count}个数字资产待领取",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        SpacerV(24.dp)
        // The button wraps onJumpClick in its own lambda. The effect is the same as passing it
        // directly.
        CommonConfirmBtn(modifier = Modifier
            .fillMaxWidth()
            .height(40.dp), content = "去领取", onClick = {
            onJumpClick()
        }, radius = 10.dp)

        SpacerV(13.dp)
        // noRippleClick is on the Text itself, so only the text's own bounds are tappable, with no
        // ripple feedback.
        Text(
            text = stringResource(R.string.close),
            modifier = Modifier.noRippleClick {
                onDismiss()
            },
            color = colorResource(R.color.color_000000_40),
            fontSize = 13.sp
        )

    }
}

/**
 * This preview uses sample order fields and a count of 1.
 */
@Preview
@Composable
fun PendingNftDialogContentPreview() {
    PendingNftDialogContent(
        assetsOrderInfo = AssetsOrderBean.AssetsOrderInfo(
            orderNo = "12345",
            goodsCode = "CODE_123",
            coverUrl = ""
        ),
        count = 1,
        onJumpClick = {},
        onDismiss = {}
    )
}
