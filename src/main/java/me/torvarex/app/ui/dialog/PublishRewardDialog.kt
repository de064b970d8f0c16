/*
 * Shows a centred reward card. The dialog wraps PublishRewardContent in a ComposeView and sets the
 * popup options in init. The content stacks a title image, a panel listing each reward and a
 * confirm button over a stretched background image. The button's handler, built in init, runs the
 * caller's onConfirm and then closes the popup.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.PublishRewardBean
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * Popup after a publish that earned rewards: one line per reward ("+amount type"); the button runs
 * onConfirm and closes.
 */
class PublishRewardDialog(
    context: Context,
    rewards: List<PublishRewardBean.Reward>,
    onConfirm: (() -> Unit)? = null,
) : WrapContentPopup(context) {

    init {
        setContentView(
            ComposeView(context).apply {
                setContent {
                    // onConfirm runs first and the popup closes after it; with a null onConfirm,
                    // the button just closes the popup.
                    PublishRewardContent(rewards) {
                        onConfirm?.invoke()
                        dismiss()
                    }
                }
            }.inPopupWindow(context)
        )
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
        // Outside taps do not close the popup, but back does, and closing it by back skips
        // onConfirm.
        setBackPressEnable(true)
    }
}

@Composable
private fun PublishRewardContent(rewards: List<PublishRewardBean.Reward>, onConfirm: () -> Unit) {
    // The card takes 75% of the available width. Its height comes from the Column, since the
    // background image only matches the parent's size.
    Box(modifier = Modifier.fillMaxWidth(0.75f)) {
        // FillBounds stretches the image to the card's box and ignores the image's aspect ratio.
        Image(
            painter = painterResource(R.mipmap.bg_popup_reward),
            contentDescription = "",
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title art is 60% of the inner width and 36dp tall, stretched to fit.
            Image(
                painter = painterResource(R.mipmap.ic_reward_title),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth(0.6f)
                    .height(36.dp),
                contentScale = ContentScale.FillBounds
            )
            SpacerV(height = 12.dp)
            Box(modifier = Modifier.fillMaxWidth()) {
                // Matches the size of the reward list, so the number of rewards sets how tall this
                // panel is.
                Image(
                    painter = painterResource(R.mipmap.bg_popup_reward_content),
                    contentDescription = "",
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.FillBounds
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Shows one line per reward, in list order: a rewardNum of 5 gives "+5 "
                    // followed by the type. A null rewardNum shows 0, and an empty list leaves
                    // only the 24dp of vertical padding.
                    rewards.forEach { reward ->
                        Text(
                            text = "+${reward.rewardNum ?: 0} ${reward.rewardType}",
                            color = colorResource(R.color.color_000000),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            SpacerV(height = 16.dp)
            // The button carries the handler built in init, so tapping it runs onConfirm and then
            // closes the popup.
            CommonConfirmBtn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                content = "去查看",
                onClick = onConfirm
            )
        }
    }
}
