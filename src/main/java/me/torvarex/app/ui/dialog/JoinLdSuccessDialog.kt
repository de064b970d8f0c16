/*
 * Shows a centered popup telling the user they joined a territory. The popup is built from a
 * ComposeView that hosts PublishSuccessContent. The class passes two callbacks: confirm runs the
 * caller's optional onConfirm and then dismisses, and dismiss only dismisses. Taps outside the
 * popup do not close it, and the back key is enabled. The content is a white card overlapped at
 * its top by a header image and the user's avatar. The territory name, level, number, member count
 * and the two detail lines are literal strings. The avatar and gender are read from
 * KVUtils.getUserInfo.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.defaultAvatarPlaceHolder
import me.torvarex.app.utils.KVUtils

/**
 * @Description:发布成功弹窗
 */
class JoinLdSuccessDialog(context: Context, onConfirm: (() -> Unit)? = null) :
    WrapContentPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // The confirm lambda runs the caller's callback only when one was given, then
                // always dismisses. A null onConfirm therefore just closes the popup.
                PublishSuccessContent(
                    onConfirm = {
                        onConfirm?.invoke()
                        dismiss()
                    }, // 点击确认时触发的回调
                    dismiss = { dismiss() }
                )
            }
        }
        // 将 ComposeView 添加到 PopupWindow
        setContentView(composeView.inPopupWindow(context))

        // The popup is centered on the screen. Outside taps are turned off, so the close text, the
        // confirm button or the back key must be used to close it.
        popupGravity = Gravity.CENTER
        setOutSideDismiss(false)
        setBackPressEnable(true)
    }
}

/**
 * onConfirm may be null, while dismiss is required. The outer box takes 0.67 of the available
 * width, so the card and its header scale with the screen.
 */
@Composable
fun PublishSuccessContent(onConfirm: (() -> Unit)? = null,dismiss: () -> Unit) {
    // Box draws its children in order: first the card column, then the header image, then the
    // avatar. Later children paint over earlier ones.
    Box(
        Modifier
            .fillMaxWidth(0.67f)
    ) {
        // The 32dp padding is applied before the background, so the white card starts 32dp down.
        // The 64dp avatar, aligned top-center, covers 0 to 64dp. The card's inner top padding of
        // 37dp puts the first text at 69dp, which is 5dp below the avatar.
        Column(
            modifier = Modifier
                .padding(top = 32.dp)
                .fillMaxWidth()
                .background(
                    colorResource(id = R.color.color_FFFFFF),
                    shape = RoundedCornerShape(16.dp)
                )
                .padding(top = 37.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "我加入了",
                color = colorResource(id = R.color.color_555555),
                fontSize = 14.sp
            )
            SpacerV(12.dp)

            // The title column is flanked by a left and a right decoration image.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_square_join_deco_left),
                    contentDescription = ""
                )
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "灵蝶官方领地",
                        color = colorResource(id = R.color.color_000000),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    SpacerV(8.dp)
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Level badge: the black pill starts 12dp in and pads its text 13dp, so
                        // the text begins at 25dp. The 24dp icon sits at TopStart in the same box,
                        // so the text clears the icon by 1dp.
                        Box(
                            modifier = Modifier,
                            contentAlignment = Alignment.TopStart
                        ) {
                            Box(
                                modifier = Modifier
                                    .padding(start = 12.dp)
                                    .wrapContentSize()
                                    .background(
                                        colorResource(id = R.color.color_000000),
                                        shape = RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp)
                                    )
                                    .padding(start = 13.dp, end = 6.dp, top = 3.dp, bottom = 3.dp)
                                    .align(Alignment.CenterStart),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    modifier = Modifier,
                                    text = "LV.1",
                                    color = colorResource(id = R.color.color_FFFFFF),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }

                            // The icon is declared after the pill, so it is drawn over the pill's
                            // left end.
                            Image(
                                modifier = Modifier.size(24.dp),
                                painter = painterResource(id = R.mipmap.ic_square_join_deco_level),
                                contentDescription = ""
                            )
                        }

                        SpacerH(12.dp)

                        Box(modifier = Modifier
                            .background(colorResource(id = R.color.color_ECECEC), shape = RoundedCornerShape(2.dp))
                            .padding(start = 3.dp, end = 3.dp, top = 2.dp, bottom = 2.dp),
                            contentAlignment = Alignment.TopStart){
                            Text(
                                text = "领地号·38nd",
                                color = colorResource(id = R.color.color_333333),
                                fontSize = 10.sp
                            )
                        }
                    }
                }

                Image(
                    painter = painterResource(id = R.mipmap.ic_square_join_deco_right),
                    contentDescription = ""
                )
            }
            SpacerV(12.dp)

            // Only the number gets the 20sp medium condensed span. The text around it uses the
            // 12sp grey defaults of the Text below.
            val text = buildAnnotatedString {
                append("恭喜成为第")
                withStyle(
                    style = SpanStyle(
                        color = colorResource(id = R.color.color_000000),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = FontFamily(Font(R.font.robotocondensed))
                    )
                ) {
                    append("3")
                }
                append("位成员")
            }
            Text(
                text = text,
                color = colorResource(id = R.color.color_555555),
                fontSize = 12.sp
            )
            SpacerV(12.dp)
            // This is a grey inset block 24dp in from each side of the card. Its two lines are
            // spaced 8dp apart and use different grey tones.
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.color_F8F8F8), RoundedCornerShape(4.dp))
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "1233321",
                    color = colorResource(id = R.color.color_333333),
                    fontSize = 12.sp
                )
                Text(
                    text = "1233321",
                    color = colorResource(id = R.color.color_888888),
                    fontSize = 12.sp
                )
            }

            SpacerV(16.dp)

            // The button runs onConfirm if one was given, then dismiss. This order does not depend
            // on whether onConfirm is null.
            CommonConfirmBtn(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth()
                    .height(40.dp),
                "生成海报show一下吧") {
                onConfirm?.invoke()
                dismiss()
            }

            SpacerV(16.dp)
            // The close text uses a click without ripple and only calls dismiss. onConfirm is
            // never run from here.
            Text(
                text = "关闭",
                color = colorResource(id = R.color.color_000000_40),
                fontSize = 12.sp,
                modifier = Modifier.noRippleClick {
                    dismiss()
                }
            )
        }

        // The header image is 74dp tall from the top of the box. Because the card begins at 32dp,
        // the image covers the card's top 42dp.
        Image(
            painter = painterResource(id = R.mipmap.ic_square_join_top_bg),
            modifier = Modifier
                .fillMaxWidth()
                .height(74.dp),
            contentDescription = ""
        )
        // getUserInfo is read twice. If it returns null, the model falls back to an empty string
        // and the placeholder receives a null gender. The avatar is cropped to a circle and
        // centered on the card's top edge.
        AsyncImage(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .align(Alignment.TopCenter) ,
            model = KVUtils.getUserInfo()?.avatar ?: "",
            placeholder = defaultAvatarPlaceHolder(KVUtils.getUserInfo()?.gender),
            contentScale = ContentScale.Crop,
            contentDescription = ""
        )
    }
}

/**
 * The preview passes no-op lambdas for both callbacks, so tapping the button or the close text has
 * no effect beyond the calls themselves.
 */
@Preview(showBackground = true)
@Composable
fun PublishSuccessContentPreview() {
    PublishSuccessContent({}, {})
}
