/*
 * Lets the user pick a visibility scope from a bottom sheet that lists every VisibleScope entry.
 * Each entry becomes a row, and the row equal to currentScope is shown bold with a check mark.
 * Tapping any row hands that scope to the callback, after which the class dismisses the sheet. The
 * close icon uses the same callback with the unchanged current scope, so each exit through the
 * content reports a scope.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import me.torvarex.app.ui.publish.VisibleScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonTopBg

/**
 * onFilterConfirm is called both when a row is selected and when the close icon is tapped; on
 * close it receives currentScope unchanged.
 */
class PublishVisibleScopeDialog(
    context: Context,
    currentScope: VisibleScope,
    onFilterConfirm: (VisibleScope) -> Unit
) : BottomSheetPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                PublishVisibleScopeContent(
                    currentScope = currentScope,
                    onFilterConfirm = {
                        onFilterConfirm(it)
                        dismiss()
                    }
                )
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }

}

@Composable
fun PublishVisibleScopeContent(
    currentScope: VisibleScope,
    onFilterConfirm: (VisibleScope) -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(colorResource(R.color.white))
            .navigationBarSafePadding(),
    ) {
        CommonTopBg()
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(modifier = Modifier
                .padding(top = 24.dp, bottom = 16.dp)
                .fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.look_range),
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                )

                Image(
                    painter = painterResource(id = R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .size(24.dp).align(Alignment.TopEnd).noRippleClick {
                            // Closing reports currentScope through the confirm path, so the caller
                            // cannot tell a close apart from re-selecting the current scope.
                            onFilterConfirm(currentScope)
                        }
                )
            }
            // Rows follow the declaration order of VisibleScope and show each entry's displayName.
            // Tapping any row, the current one included, confirms at once.
            VisibleScope.entries.forEachIndexed { index, scope ->
                Row(
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .fillMaxWidth()
                        .height(60.dp)
                        .noRippleClick { onFilterConfirm(scope) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The current choice is marked twice: by SemiBold text here and by the check
                    // icon below.
                    Text(
                        text = scope.displayName,
                        color = colorResource(R.color.color_333333),
                        fontSize = 14.sp,
                        fontWeight = if (scope == currentScope) FontWeight.SemiBold else FontWeight.Normal,
                    )
                    if (scope == currentScope) {
                        Image(
                            painter = painterResource(id = R.mipmap.ic_common_list_checked),
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
                // Dividers go only between rows. With three entries, indexes 0 and 1 get one and
                // index 2 does not.
                if (index != VisibleScope.entries.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth(),
                        thickness = 0.5.dp,
                        color = colorResource(R.color.color_ECECEC),
                    )
                }
            }
        }
    }
}
