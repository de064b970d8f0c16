/*
 * Draws one category tab as a row holding a 14dp icon and the tab's title. When selected, the row
 * gets a black rounded background with white semibold text; otherwise it has no background and
 * grey normal-weight text. A click anywhere on the row, with no ripple, passes the bean's type to
 * onTabClick. Selection comes only from the caller's isSelected flag, and the composable keeps no
 * state of its own.
 */
package me.torvarex.app.ui.society.square.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.society.square.SquareTabBean

@Composable
fun SocietySquareCategoryTab(
    tabBean: SquareTabBean,
    isSelected: Boolean,
    onTabClick: (type: String) -> Unit
) {
    // The background comes before the padding in the chain, so the black pill also covers the 12dp
    // by 9dp padding around the content.
    val tabWrapModifier =
        Modifier
            .wrapContentSize()
            .then(
                if (isSelected) {
                    Modifier
                        .background(
                            color = colorResource(id = R.color.color_000000),
                            shape = RoundedCornerShape(16.dp)
                        )
                } else {
                    // The empty Modifier leaves the chain unchanged, so both states keep the same
                    // padding and size, and the tab does not shift when toggled.
                    Modifier
                }
            )
            .padding(horizontal = 12.dp, vertical = 9.dp)
    Row(
        modifier = tabWrapModifier
            .noRippleClick {
                // The tab does not change its own look on click; it only reports the type and
                // waits for a new isSelected.
                onTabClick.invoke(
                    tabBean.type
                )
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = tabBean.icon),
            contentDescription = "",
            modifier = Modifier.size(14.dp)
        )
        SpacerH(4.dp)
        Text(
            text = tabBean.title,
            color = colorResource(
                id = if (isSelected) {
                    R.color.color_FFFFFF
                } else {
                    R.color.color_555555
                }
            ),
            fontSize = 14.sp,
            fontWeight = if (isSelected) {
                FontWeight.SemiBold
            } else {
                FontWeight.Normal
            }
        )
    }
}
