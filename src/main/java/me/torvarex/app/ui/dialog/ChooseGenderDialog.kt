/*
 * Shows a bottom-sheet gender picker and reports the tapped gender back to the caller.
 * ChooseGenderDialog puts ChooseGenderContent in a ComposeView, wraps it with inPopupWindow and
 * wires two callbacks. A gender tap first passes the chosen UserInfo.Gender to the caller's
 * onClick and then dismisses the popup. The cancel row only dismisses. ChooseGenderContent holds
 * no state and draws a fixed-height sheet with a title, a male row, a female row and a cancel row,
 * separated by thin dividers.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonTopBg

/**
 * Each tap on a gender row calls the caller's onClick with that gender, and the sheet is dismissed
 * right after, so the callback runs while the popup is still showing.
 */
class ChooseGenderDialog(
    context: Context,
    onClick: (gender: UserInfo.Gender) -> Unit
) : BottomSheetPopup(context) {

    init {
        // The Compose tree is built in init, so the content exists as soon as the dialog is
        // constructed, and inPopupWindow wraps the view before setContentView receives it.
        setContentView(ComposeView(context).apply {
            setContent {
                // The wrapping lambdas append dismiss() after the caller's handler, so
                // ChooseGenderContent never needs to know about the popup.
                ChooseGenderContent(
                    onClick = {
                        onClick(it)
                        dismiss()
                    },
                    cancel = {
                        dismiss()
                    }
                )
            }
        }.inPopupWindow(context))
    }

}

/**
 * A stateless sheet body, which makes it usable outside the dialog. onClick receives either MALE
 * or FEMALE, and cancel takes no argument.
 */
@Composable
fun ChooseGenderContent(onClick: (UserInfo.Gender) -> Unit, cancel: () -> Unit) {
    // The fixed 264 dp height leaves room for 24 dp of top padding plus the title, a 16 dp gap,
    // three 60 dp rows (180 dp) and two 0.5 dp dividers. Only the top corners are rounded, so the
    // sheet sits flush against the bottom edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(264.dp)
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(color = colorResource(id = R.color.white))
    ) {
        // Drawn first inside the Box, so the column that follows is layered on top of this
        // background.
        CommonTopBg()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A full-width box lets the title be centred on its own, apart from the column's
            // alignment.
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
            ) {
                Text(
                    text = "性别",
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(id = R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500
                )
            }

            SpacerV(height = 16.dp)

            // The whole 60 dp row is the hit target, not just the label or icon, and noRippleClick
            // suppresses the press ripple.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .noRippleClick(click = { onClick(UserInfo.Gender.MALE) }),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "男",
                    color = colorResource(id = R.color.color_333333),
                    fontSize = 14.sp,
                )
                SpacerH(4.dp)
                Image(
                    painter = painterResource(id = R.mipmap.ic_usercenter_gender_male),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
            }
            // The divider is inset 16 dp on both sides, so it does not run edge to edge.
            HorizontalDivider(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                thickness = 0.5.dp,
                color = colorResource(id = R.color.color_ECECEC)
            )

            // Same layout as the male row. Only the label, the icon and the FEMALE value differ.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .noRippleClick(click = { onClick(UserInfo.Gender.FEMALE) }),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "女",
                    color = colorResource(id = R.color.color_333333),
                    fontSize = 14.sp
                )
                SpacerH(4.dp)
                Image(
                    painter = painterResource(id = R.mipmap.ic_usercenter_gender_female),
                    contentDescription = "",
                    modifier = Modifier.size(16.dp)
                )
            }
            HorizontalDivider(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                thickness = 0.5.dp,
                color = colorResource(id = R.color.color_ECECEC)
            )

            // The cancel row calls cancel() only and never onClick, so no gender is reported when
            // the user backs out.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .noRippleClick(click = { cancel() }),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "取消",
                    color = colorResource(id = R.color.color_333333),
                    fontSize = 14.sp,
                )
            }
        }
    }
}
