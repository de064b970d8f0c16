/*
 * Shows a bottom sheet of actions for one comment and reports which action code the user picked.
 * CommentOperationDialog hosts CommentOperationContent in a popup. The close icon only dismisses,
 * while an action calls the caller's onClick with its code and then dismisses. The rows come
 * entirely from the bean's control list, in that order, and the pin row's label depends on the
 * bean's sort value. OperationItem draws each 60 dp row, colours code 5 red and puts a divider
 * under every row except the last.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonTopBg

/**
 * onClick receives the action code taken from bean.control, not the row index. For example,
 * tapping the pin row passes 3 wherever that row appears.
 */
class CommentOperationDialog(
    context: Context,
    bean: SocietyCommentBean,
    onClick: (pos: Int) -> Unit
) : BottomSheetPopup(context) {

    init {
        setContentView(ComposeView(context).apply {
            setContent {
                // Both callbacks end in dismiss(), and for an action the caller's handler runs
                // before the popup closes.
                CommentOperationContent(
                    bean = bean,
                    onDismiss = {
                        dismiss()
                    },
                    onClick = {
                        onClick.invoke(it)
                        dismiss()
                    }
                )
            }
        }.inPopupWindow(context))
    }
}

@Composable
fun CommentOperationContent(
    bean: SocietyCommentBean,
    onDismiss: () -> Unit,
    onClick: (Int) -> Unit
) {
    // navigationBarSafePadding comes after the background, so the white fill also covers the
    // padded area at the bottom.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    topStart = 20.dp, topEnd = 20.dp,
                    bottomEnd = 0.dp, bottomStart = 0.dp
                )
            )
            .background(colorResource(id = R.color.white))
            .navigationBarSafePadding(),
        contentAlignment = Alignment.TopStart
    ) {
        CommonTopBg()
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "评论操作",
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = colorResource(id = R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                )
                // The close icon is aligned to the top end of the title box, 16 dp in from the
                // edge, and only dismisses.
                Image(
                    painter = painterResource(id = R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .size(24.dp)
                        .align(Alignment.TopEnd)
                        .noRippleClick {
                            onDismiss()
                        }
                )
            }

            SpacerV(12.dp)

            // A null or empty control list produces no rows, leaving just the title and the close
            // icon.
            bean.control?.forEachIndexed { index, item ->
                val text = when (item) {
                    1 -> { // 回复
                        "回复"
                    }

                    2 -> { // 复制
                        "复制"
                    }

                    // The label switches to the unpin text when sort is 1 and shows the pin text
                    // for any other sort value.
                    3 -> { // 置顶
                        if (bean.sort != 1) "置顶" else "取消置顶"
                    }

                    4 -> { // 举报
                        "举报"
                    }

                    else -> { // 删除
                        "删除"
                    }
                }
                // Any code outside 1 to 4 falls into the else branch and gets the delete label,
                // but only code 5 is drawn red. The last argument is true for every index except
                // the last, so with three codes only rows 0 and 1 get a divider.
                OperationItem(
                    text,
                    item == 5,
                    index != (bean.control!!.size - 1),
                ) {
                    onClick(item)
                }
            }
        }

    }
}

/**
 * Each row is a fixed 60 dp tall, and the whole row is the click target. isRed has a default
 * value, but the caller here always passes it explicitly.
 */
@Composable
private fun OperationItem(
    content: String,
    isRed: Boolean = false,
    showBottomLine: Boolean,
    onClick: () -> Unit
) {

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .noRippleClick {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {

        Text(
            text = content,
            color = Color(if (isRed) 0xFFF40551 else 0xFF333333),
            fontSize = 14.sp,
        )

        // The divider is aligned to the bottom of the row's box and overlays it, so it adds no
        // height to the row.
        if (showBottomLine) {
            HorizontalDivider(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .align(Alignment.BottomCenter),
                thickness = 1.dp,
                color = Color(0xFFECECEC)
            )
        }

    }

}
