/*
 * Shows a bottom-sheet popup with three rows: two report a CaptureType (PICTURE or VIDEO) and one
 * cancels. CaptureTypeDialog builds a ComposeView in its constructor, fills it with
 * CaptureTypeContent and installs it as the popup's content. A tap on a type row goes from
 * CaptureTypeContent's onConfirm into the dialog, which passes the type to onResult and then calls
 * dismiss(). The cancel row only calls dismiss(), so onResult is not invoked.
 */
package me.torvarex.app.gallery.components

import android.content.Context
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.gallery.launcher.CaptureType
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonTopBg

/**
 * onResult receives PICTURE or VIDEO, once per tap on a type row; a cancel tap never reaches it.
 */
class CaptureTypeDialog(
    context: Context,
    onResult: (CaptureType) -> Unit
) : BottomSheetPopup(context) {
    /**
     * Runs during construction, so the content view exists as soon as the object does.
     */
    init {
        val composeView = ComposeView(context)
        composeView.setContent {
            // Inside setContent, this refers to the dialog itself. Keying remember on onResult and
            // the dialog keeps one lambda instance per dialog across recompositions instead of
            // passing CaptureTypeContent a fresh lambda on every pass.
            val onSelect = remember(onResult, this) {
                { type: CaptureType ->
                    onResult(type)
                    // onResult runs first and dismiss() second, so the caller receives the chosen
                    // type before the popup is closed.
                    dismiss()
                }
            }
            // Keyed like onSelect, so the cancel lambda stays the same instance for the dialog's
            // lifetime.
            val onDismiss = remember(this) { { dismiss() } }
            CaptureTypeContent(onSelect, onDismiss)
        }
        setContentView(
            composeView.inPopupWindow(context)
        )
    }
}

/**
 * Stateless sheet body: it draws the rows and forwards taps, leaving dismissal to whoever supplies
 * the callbacks. The first row sends PICTURE, the second sends VIDEO and the third calls onCancel.
 */
@Composable
fun CaptureTypeContent(
    onConfirm: (CaptureType) -> Unit,
    onCancel: () -> Unit,
) {
    // Only the top corners are rounded. The clip comes before background, so the white fill
    // follows the rounded shape, and the navigation-bar padding is applied inside that filled
    // area.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(colorResource(R.color.white))
            .navigationBarSafePadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first in the Box, so the Column below paints over it.
        CommonTopBg()
        Column(
            modifier = Modifier
                .padding(vertical = 12.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            // Each row is 60 dp tall and full width, so the whole strip takes the tap, not just
            // the label.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .noRippleClick(click = { onConfirm.invoke(CaptureType.PICTURE) }),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "拍照",
                    color = colorResource(R.color.color_333333),
                    fontSize = 16.sp
                )
            }
            // Dividers are inset 16 dp on each side and sit only between rows, so three rows get
            // two dividers.
            HorizontalDivider(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                thickness = 0.5.dp,
                color = colorResource(R.color.color_ECECEC)
            )
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .noRippleClick(click = { onConfirm.invoke(CaptureType.VIDEO) }),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "录视频",
                    color = colorResource(R.color.color_333333),
                    fontSize = 16.sp
                )
            }
            HorizontalDivider(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                thickness = 0.5.dp,
                color = colorResource(R.color.color_ECECEC)
            )
            // The cancel row calls onCancel only; no CaptureType is reported.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .noRippleClick(click = { onCancel.invoke() }),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "取消",
                    color = colorResource(R.color.color_333333),
                    fontSize = 16.sp
                )
            }

        }
    }
}
