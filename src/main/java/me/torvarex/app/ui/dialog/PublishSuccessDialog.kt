/*
 * Shows a centered popup announcing that a publish finished, with its Compose content placed
 * inside the popup window. The composable runs a five-second countdown whose label updates every
 * second. When the count reaches zero it calls the optional timeout callback and dismisses the
 * popup. Tapping the confirm button instead calls the optional confirm callback and then
 * dismisses. A null callback is simply skipped.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.seconds
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * All content and popup settings are applied in the constructor, and title becomes the start of
 * the success message.
 */
class PublishSuccessDialog(
    context: Context,
    title: String,
    onConfirm: (() -> Unit)? = null,
    onTimeOut: (() -> Unit)? = null,
) : WrapContentPopup(context) {

    init {
        setContentView(
            ComposeView(context).apply {
                    setContent {
                        PublishSuccessContent(
                            title = title,
                            onConfirm = onConfirm,
                            timeout = onTimeOut
                        )
                    }
                }.inPopupWindow(context)
        )

        setPopupGravity(Gravity.CENTER)

        setOutSideDismiss(false)

        setBackPressEnable(true)
    }

    @Composable
    private fun PublishSuccessContent(title: String, onConfirm: (() -> Unit)? = null, timeout: (() -> Unit)? = null) {
        // Counting starts at 5, and each decrement of this remembered state recomposes the
        // countdown label at the bottom.
        val countDownTime = remember { mutableIntStateOf(5) }

        LaunchedEffect(key1 = title) {
            // Each pass checks the count before waiting, so starting from 5 it waits and
            // decrements five times. The label reads 5s, 4s, 3s, 2s, 1s, then 0s, and the loop
            // breaks about five seconds after launch.
            while (isActive) {

                if (countDownTime.intValue <= 0) {
                    break
                }

                delay(1.seconds)

                countDownTime.intValue -= 1
            }

            // This runs once the count hits zero. If the effect is cancelled during delay, the
            // cancellation exception leaves the block before this point, so neither the callback
            // nor dismiss runs then.
            timeout?.invoke()
            dismiss()
        }

        // The card is pushed down 55 dp, half of the 110 dp image anchored at TopCenter, so the
        // icon straddles the card's top edge. The card's own inner 55 dp top padding keeps the
        // text below the icon's lower half.
        Box(modifier = Modifier.fillMaxWidth(0.67f), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .padding(top = 55.dp)
                    .fillMaxWidth()
                    .background(
                        color = colorResource(id = R.color.color_FFFFFF),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .padding(top = 55.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "${title}发布成功",
                    color = colorResource(R.color.color_000000_90),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )

                SpacerV(height = 20.dp)

                CommonConfirmBtn(
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .fillMaxWidth()
                        .height(40.dp),
                    content = "去查看"
                ) {
                    // The callback runs before dismiss, so it executes while the popup is still
                    // showing.
                    onConfirm?.invoke()
                    dismiss()
                }

                SpacerV(height = 13.dp)

                Text(
                    text = "${countDownTime.intValue}s后关闭",
                    color = colorResource(R.color.color_000000_40),
                    fontSize = 12.sp,
                )
            }
            Image(
                painter = painterResource(id = R.mipmap.ic_publish_success),
                contentDescription = "",
                modifier = Modifier
                    .size(110.dp)
                    .align(Alignment.TopCenter)
            )
        }
    }
}
