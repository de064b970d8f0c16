/*
 * Draws a full-screen dimmed overlay with a muted, looping guide animation from app assets above a
 * hint line. A tap anywhere on the overlay calls onDismiss, which the hosting popup uses to close
 * itself. The animation view is built once in the factory, and stopPlay is passed as the release
 * callback so playback does not outlive the view.
 */
@file:JvmName("PoiSheetGuideDialogKt")

package me.torvarex.app.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.yy.yyeva.view.EvaAnimViewV3
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.AndroidViewCompat

@Composable
fun PoiSheetGuideContent(
    onDismiss: () -> Unit
) {
    // 0x99000000 is black at alpha 0x99 (about 60% opacity), so the screen behind stays faintly
    // visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .noRippleClick {
                onDismiss()
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AndroidViewCompat(
                factory = { context ->
                    EvaAnimViewV3(context).apply {
                        setMute(true)
                        // Passing the largest Int as the loop count keeps the clip repeating for
                        // as long as the guide stays open.
                        setLoop(Int.MAX_VALUE)
                        setVideoMode(1)
                        // Starts playback at creation, reading the clip from the APK assets by
                        // file name; the name must match a bundled asset.
                        startPlay(context.assets, "poi_guide_video.mp4")
                    }
                },
                modifier = Modifier.size(120.dp, 237.dp),
                onRelease = {
                    it.stopPlay()
                }
            )
            // Keeps a small gap between the 120×237 dp video frame and the hint text.
            SpacerV(4.dp)
            Text(
                text = "左右滑动查看更多哦",
                color = Color.White,
                fontSize = 20.sp
            )
        }
    }
}
