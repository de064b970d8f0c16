/*
 * Presents every AiTone as a row in a bottom sheet popup and reports the one the user confirms.
 * AiToneContent keeps a pending choice that starts at selectedTone. Tapping a row only moves that
 * choice and its check icon, and nothing leaves the sheet until the confirm button passes it to
 * onSelected. AiToneDialog wraps the content in a ComposeView and closes the sheet after a
 * confirmed choice or a tap on the close icon.
 */
package me.torvarex.app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg

/**
 * AI 语气选择对话框
 *
 */
@SuppressLint("ViewConstructor")
class AiToneDialog(
    context: Context,
    selectedTone: AiTone,
    onSelected: (tone: AiTone) -> Unit,
) : BottomSheetPopup(context) {
    init {
        setContentView(ComposeView(context).apply {
            setContent {
                // onSelected runs before dismiss, so the caller gets the tone before the sheet
                // closes. The close-icon lambda calls dismiss alone.
                AiToneContent(selectedTone, {
                    onSelected(it)
                    dismiss()
                },{
                    dismiss()
                })
            }
        }.inPopupWindow(context))
    }
}

/**
 * Renders the sheet with HAPPY preselected and callbacks that do nothing.
 */
@Preview
@Composable
fun AiToneContentPreview() {
    Surface {
        AiToneContent(
            selectedTone = AiTone.HAPPY,
            onSelected = {},
            dismiss = {},
        )
    }
}

@Composable
fun AiToneContent(
    selectedTone: AiTone,
    onSelected: (AiTone) -> Unit,
    dismiss: () -> Unit,
) {
    // remember has no key, so a later change to selectedTone from the caller does not reset state.
    // The pending choice only follows row taps.
    var state by remember {
        mutableStateOf(selectedTone)
    }
    // clip comes before background, so only the top corners of the white sheet are rounded. The
    // bottom padding is the navigation bar inset from calculateBottomPaddingWithFallback plus
    // 16dp, which keeps the confirm button above the system bar.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .background(
                colorResource(R.color.color_FFFFFF)
            )
            .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPaddingWithFallback() + 16.dp)
    ) {
        // Drawn first, so the Column below is stacked on top of this background.
        CommonTopBg()
        Column(
            Modifier.fillMaxWidth()
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp)
            ) {
                Text(
                    text = "选择语气",
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                )
                // Aligned to TopEnd inside the header Box; it closes the sheet without reporting
                // the pending tone.
                Image(
                    painter = painterResource(R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .size(24.dp)
                        .align(Alignment.TopEnd)
                        .noRippleClick { dismiss() },
                )
            }
            SpacerV(24.dp)
            // Rows follow AiTone declaration order. A tap only replaces the pending state, which
            // recomposes the check icons.
            AiTone.entries.forEach { item ->
                Row(
                    Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(64.dp)
                        .background(
                            Brush.verticalGradient(item.colorList),
                            RoundedCornerShape(12.dp)
                        )
                        .noRippleClick {
                            state = item
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SpacerH(16.dp)
                    Image(
                        painter = painterResource(item.icon),
                        contentDescription = "",
                        modifier = Modifier.size(40.dp)
                    )
                    SpacerH(16.dp)
                    Column(Modifier.fillMaxHeight().weight(1f), verticalArrangement = Arrangement.Center) {
                        Text(
                            text = item.title,
                            color = colorResource(R.color.color_000000),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                        SpacerV(6.dp)
                        Text(
                            text = item.content,
                            color = colorResource(R.color.color_888888),
                            fontSize = 12.sp,
                        )
                    }
                    // Compares each enum entry with the pending state, so exactly one row shows
                    // the selected icon at any time.
                    Image(
                        painter = painterResource(if (state == item) R.mipmap.ic_tone_selected else R.mipmap.ic_tone_unselect),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(end = 22.dp)
                            .size(20.dp)
                    )
                }
                SpacerV(14.dp)
            }
            SpacerV(2.dp)
            // Sends whatever is pending. If no row was tapped, this is the selectedTone that was
            // passed in.
            CommonConfirmBtn(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                "应用",
            ) { onSelected(state) }
        }
    }
}
