/*
 * Shows a small two-row Compose menu inside a popup, with one row for creating and one for
 * joining, each with its own icon and label. The Compose tree goes into a ComposeView, which is
 * passed through inPopupWindow and set as the popup's content in the constructor. Each row runs
 * its callback and then dismisses the popup, so callers only act on the choice and never close the
 * popup themselves. The two rows are each rounded on one side and split by a divider, so together
 * they read as one rounded card.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * The popup keeps no state of its own: the two callbacks are captured only by the click lambdas
 * below, and each runs at most once per tap.
 */
class SocietySquareAddPopup(
    context: Context,
    onCreate: () -> Unit,
    onJoin: () -> Unit
) : WrapContentPopup(context) {
    init {
        // The composition is set up once in init, so the menu content is fixed for the popup's
        // lifetime; only the callbacks vary between instances.
        setContentView(ComposeView(context).apply {
            setContent {
                // The width is fixed and the height wraps its children: 50dp + 0.5dp divider +
                // 50dp gives a 100.5dp-tall menu, 126dp wide.
                Column(
                    modifier = Modifier.width(126.dp).wrapContentHeight()
                ) {
                    // Only the top corners are rounded here and only the bottom ones on the second
                    // row, so the stacked rows form a single card with square inner edges at the
                    // divider.
                    Row(modifier = Modifier.fillMaxWidth().height(50.dp).background(
                        colorResource(R.color.color_FFFFFF),
                        RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
                    ).noRippleClick {
                        // The callback runs before dismiss, so the caller's action starts while
                        // the popup is still showing; if onCreate throws, dismiss is not reached.
                        onCreate()
                        dismiss()
                    }, verticalAlignment = Alignment.CenterVertically) {
                        SpacerH(16.dp)
                        Image(
                            painter = painterResource(id = R.mipmap.ic_square_popup_create),
                            contentDescription = "",
                            modifier = Modifier.size(18.dp)
                        )
                        SpacerH(12.dp)
                        Text(
                            text = "创建领地",
                            color = colorResource(id = R.color.color_000000),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // The divider is drawn outside either row's background, so the 0.5dp strip
                    // shows the divider colour rather than white.
                    HorizontalDivider(modifier = Modifier.fillMaxWidth(), thickness = 0.5.dp, color = colorResource(id = R.color.color_ECECEC))
                    // This row mirrors the first in size, padding and text style and differs only
                    // in icon, label, rounded corners and callback.
                    Row(modifier = Modifier.fillMaxWidth().height(50.dp).background(
                        colorResource(R.color.color_FFFFFF),
                        RoundedCornerShape(bottomEnd = 10.dp, bottomStart = 10.dp)
                    ).noRippleClick {
                        // Same order as the create row: the caller's callback first, then the
                        // popup closes itself.
                        onJoin()
                        dismiss()
                    }, verticalAlignment = Alignment.CenterVertically) {
                        SpacerH(16.dp)
                        Image(
                            painter = painterResource(id = R.mipmap.ic_square_popup_join),
                            contentDescription = "",
                            modifier = Modifier.size(18.dp)
                        )
                        SpacerH(12.dp)
                        Text(
                            text = "加入领地",
                            color = colorResource(id = R.color.color_000000),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }.inPopupWindow(context))
        // The gravity is set after the content, as the last step of construction.
        setPopupGravity(Gravity.TOP)
    }
}
