/*
 * Shows an app-update prompt in a popup that outside taps and the back key cannot close.
 * UpdateDialog hosts the UpdateContent composable in a ComposeView and turns off the popup's other
 * ways of closing. UpdateContent reads version and release notes from UpdateInfoBean and collects
 * AppUpdateManager's download state. While that state is Progress, the action button shows a
 * percentage, and tapping the button calls manager.startMarket(). The close icon, when shown, is
 * the only way to leave the prompt; it calls the caller's onClose and then dismisses.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.UpdateInfoBean
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import me.torvarex.app.utils.AppUpdateManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.formatToTwoDecimals
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.BoxWithConstraintsCompat
import me.torvarex.app.utils.DownloadState

class UpdateDialog(
    c: Context,
    updateInfoBean: UpdateInfoBean,
    appUpdateManager: AppUpdateManager,
    onClose: () -> Unit
) : WrapContentPopup(c) {
    init {
        setContentView(ComposeView(c).apply {
            setContent {
                // This lambda is UpdateContent's onClose: the outer callback runs first, then the
                // popup dismisses itself.
                UpdateContent(updateInfoBean, appUpdateManager) {
                    onClose()
                    dismiss()
                }
            }
        }.inPopupWindow(c))
        // Together these three calls turn off outside-tap and back-key dismissal, so only the
        // close icon can hide the popup; a forced update has no close icon.
        setOutSideDismiss(false)
        setOutSideTouchable(false)
        setBackPressEnable(false)
        setPopupGravity(Gravity.CENTER)
    }
}

/**
 * Draws the prompt over a square background image and recomposes whenever downloadApkStateFlow
 * emits a new DownloadState.
 */
@Composable
private fun UpdateContent(
    bean: UpdateInfoBean,
    manager: AppUpdateManager,
    onClose: () -> Unit
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so
    // progress shown after resuming is the flow's current value.
    val state by manager.downloadApkStateFlow.collectAsStateWithLifecycle()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.mipmap.bg_update),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.0f),
            )
            // Text sits in a box 67% of the image width with a 0.83 aspect ratio, so its height is
            // width / 0.83; on a 300dp-wide screen that is 201dp × about 242dp.
            BoxWithConstraintsCompat(
                Modifier
                    .fillMaxWidth(0.67f)
                    .aspectRatio(0.83f)
            ) {
                // Paddings are proportional to the background image size
                val horizontalPadding = maxWidth * 0.09f
                // With the 201dp × 242dp box from above: horizontal padding is about 18.1dp, top
                // about 35.8dp and bottom about 17.9dp.
                val topPadding = maxHeight * 0.148f
                val bottomPadding = topPadding / 2f
                Column(
                    Modifier
                        .padding(horizontal = horizontalPadding)
                        .padding(top = topPadding, bottom = bottomPadding)
                        .fillMaxSize(),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "发现新版本",
                        color = Color.Black,
                        fontSize = 30.sp,
                        fontFamily = FontFamily(
                            Font(R.font.youshebiaotihei)
                        )
                    )
                    SpacerV(8.dp)
                    Text(
                        "新版本:${bean.latestVersion}",
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(R.font.shuheiti))
                    )
                    SpacerV(26.dp)
                    // weight(1f) gives the notes list whatever height remains after the titles,
                    // spacers and button, so long notes scroll inside it and keep the button on
                    // screen.
                    LazyColumn(
                        Modifier.fillMaxWidth()
                            .weight(1.0f)
                    ){
                        // Null releaseNotes adds no items, which leaves an empty gap above the
                        // button.
                        bean.releaseNotes?.let {
                            // Items are numbered from 1 by adding 1 to the zero-based index, so
                            // the first note reads "1. …".
                            itemsIndexed(it){index,item->
                                Text(
                                    "${index + 1}. $item",
                                    color = Color(0xFF333333),
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                    SpacerV(6.dp)
                    // The button's height follows its width at a 5.55 ratio, and it always calls
                    // startMarket on tap, whatever the download state.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(5.55f)
                            .background(
                                color = Color.Black,
                                shape = RoundedCornerShape(10.dp)
                            )
                            .noRippleClick { manager.startMarket() },
                        contentAlignment = Alignment.Center
                    ) {
                        // Only a Progress state changes the label: progress is multiplied by 100
                        // before formatting, so 0.5 becomes 50.0 and then has "%" appended; any
                        // other state shows the fixed label.
                        Text(
                            when(val s = state){
                                is DownloadState.Progress ->{
                                    "${(s.progress * 100).formatToTwoDecimals()}%"
                                }
                                else->"立即更新"
                            },
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
        // The close icon is shown only when isForceUpdate() is false, so a forced update leaves
        // this popup with no way to close it.
        if (!bean.isForceUpdate()) {
            Image(
                painter = painterResource(R.mipmap.ic_update_close),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .noRippleClick { onClose() }
            )
        }
    }
}
