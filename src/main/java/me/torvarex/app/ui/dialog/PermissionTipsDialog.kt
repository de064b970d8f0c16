/*
 * Shows a permission hint as a card at the top of the screen. The dialog wraps
 * PermissionTipsContent in a ComposeView and sets the popup options once in init.
 * PermissionTipsContent draws a white rounded card with the hint's title and, when present, its
 * content. The preview renders the card with sample text.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import me.torvarex.app.utils.PermissionHelper

/**
 * 权限使用说明：系统权限弹窗出现时显示在屏幕顶部的提示卡片，说明权限的用途。
 * It only informs: it has no buttons, lets touches through to the screen below, ignores back
 * presses and outside taps, and adds no dimming. The permission request closes it by calling
 * dismiss().
 */
class PermissionTipsDialog(
    context: Context,
    hint: PermissionHelper.PermissionHint
) : WrapContentPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // The title and content are read once from the hint given to the constructor, so
                // the card does not change afterwards.
                PermissionTipsContent(hint.title, hint.content)
            }
        }.inPopupWindow(context)

        setContentView(composeView)
        setPopupGravity(Gravity.TOP)
        setOutSideTouchable(true)
        setOutSideDismiss(false)
        setBackPressEnable(false)
        setBackgroundColor(Color.TRANSPARENT)
    }
}

/**
 * A null or empty content shows the title alone.
 */
@Composable
fun PermissionTipsContent(title: String, content: String?) {
    // The card spans the width less a 12dp margin on each side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .background(
                color = colorResource(R.color.color_FFFFFF),
                shape = RoundedCornerShape(10.dp)
            )
            .padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        // The title always shows, in medium weight at 15sp. The 16dp by 14dp inner padding sits
        // inside the white background, while the 8dp top and bottom margin lies outside it.
        Text(
            text = title,
            fontSize = 15.sp,
            color = colorResource(R.color.color_000000_90),
            fontWeight = FontWeight.Medium
        )
        // isNullOrEmpty also narrows content to a non-null String for the Text below.
        if (!content.isNullOrEmpty()) {
            SpacerV(6.dp)
            Text(
                text = content,
                fontSize = 13.sp,
                color = colorResource(R.color.color_000000_60),
                lineHeight = 19.sp
            )
        }
    }
}

/**
 * Used for preview only; it renders the card with a title and a body line.
 */
@Preview
@Composable
fun PermissionTipsContentPreview() {
    PermissionTipsContent("相机权限使用说明", "扫一扫：用于用户通过“扫一扫”功能加为好友，使用摄像头扫码")
}
