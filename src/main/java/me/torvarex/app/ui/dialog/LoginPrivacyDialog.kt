/*
 * Shows a centered login consent popup. It has a title, a sentence with two tappable spans that
 * open agreement pages in the in-app web screen, an agree button and a tappable disagree line.
 * LoginPrivacyDialog hosts LoginPrivacyDialogContent in a ComposeView. It hands the composable two
 * callbacks, and each one runs the caller's handler and then dismisses the popup. Back presses and
 * outside taps are both switched off, so neither of them closes the dialog.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.utils.UrlBuilder

/**
 * Callers do not need to close the popup in onConfirm or onCancel, because each wrapper calls
 * dismiss() right after the handler.
 */
class LoginPrivacyDialog(
    context: Context,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) : WrapContentPopup(context) {
    init {
        val contentView = ComposeView(context).apply {
            setContent {
                LoginPrivacyDialogContent(
                    confirm = {
                        onConfirm()
                        dismiss()
                    },
                    cancel = {
                        onCancel()
                        dismiss()
                    },
                )
            }
        }

        setContentView(contentView.inPopupWindow(context))
        // Together with the next line, this means the user cannot leave the popup through the
        // system back gesture or by tapping outside it.
        setBackPressEnable(false)
        setOutSideDismiss(false)
        popupGravity = Gravity.CENTER
    }
}

/**
 * Keeps no state and only reports taps through the two callbacks. LocalContext is read once here,
 * because the link listeners run outside composition and need a Context to navigate and to read
 * string resources.
 */
@Composable
fun LoginPrivacyDialogContent(confirm: () -> Unit, cancel: () -> Unit) {
    val context = LocalContext.current
    // The card is 0.67 of the available width. The Int form of RoundedCornerShape takes a
    // percentage, so the corners are rounded by 8 percent of the shorter side. Only the bottom
    // gets padding (20dp); the column inside adds its own top spacer.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.67F)
            .wrapContentHeight()
            .background(colorResource(R.color.color_FFFFFF), shape = RoundedCornerShape(8))
            .padding(0.dp, 0.dp, 0.dp,20.dp)) {
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 0.dp)
                .fillMaxWidth(1F)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerV(22.dp)
            Text(
                text = stringResource(id = R.string.privacy_title_2),
                color = colorResource(id = R.color.color_000000_90),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            SpacerV(14.dp)
            // The sentence is built in order: a plain prefix, the first link span, a plain
            // connector, then the second link span. Each span's listener builds a URL from
            // UrlBuilder.dynamic() with a fixed agreement path, then opens WebNav with that URL, a
            // title from string resources and the flag true.
            val descriptionTxt = buildAnnotatedString {
                append("为保障你的合法权益，请阅读并同意")
                withLink(
                    LinkAnnotation.Clickable(
                        tag = "user_protocol",
                        linkInteractionListener = {
                            NavTask(WebNav::class.java)
                                .context(context)
                                .create()
                                .web(
                                    UrlBuilder.dynamic()
                                        .path("/subPackages/ld-customer-user/pages/agreement/user")
                                        .build(),
                                    context.getString(R.string.label_user_protocol),
                                    true
                                )
                        }
                    )
                ) {
                    // The style sits inside the link block, so only the bracketed title is colored
                    // and tappable. TextDecoration.None keeps the span free of an underline.
                    withStyle(
                        style = SpanStyle(
                            color = colorResource(id = R.color.color_004992),
                            fontSize = 13.sp,
                            textDecoration = TextDecoration.None
                        ),
                    ) { append("《用户服务协议》") }
                }
                append("和")
                // This link matches the first one except for its URL path, which ends in privacy,
                // and its title resource.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = "user_protocol",
                        linkInteractionListener = {
                            NavTask(WebNav::class.java)
                                .context(context)
                                .create()
                                .web(
                                    UrlBuilder.dynamic()
                                        .path("/subPackages/ld-customer-user/pages/agreement/privacy")
                                        .build(),
                                    context.getString(R.string.label_privacy_protocol),
                                    true
                                )
                        }
                    )
                )
                {
                    withStyle(
                        style = SpanStyle(
                            color = colorResource(id = R.color.color_004992),
                            fontSize = 13.sp,
                            textDecoration = TextDecoration.None
                        ),
                    )
                    { append("《隐私政策》") }
                }
            }

            // When this Text is tapped over a link span, it calls that span's
            // linkInteractionListener. Taps on the plain text do nothing.
            Text(
                text = descriptionTxt,
                color = colorResource(id = R.color.color_000000_80),
                fontSize = 13.sp
            )
            SpacerV(15.dp)
            // The agree button passes confirm straight through as its click handler.
            CommonConfirmBtn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    ,
                content = "同意",
                radius = 10.dp,
                onClick = confirm
            )

            // noRippleClick comes after the 13dp top padding, so only the area below that gap
            // calls cancel. A tap in the gap between the button and the text does nothing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(0.dp, 13.dp, 0.dp, 0.dp)
                    .noRippleClick { cancel() }
                ,
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "不同意",
                    color = colorResource(id = R.color.color_000000_40),
                    fontSize = 13.sp
                )
            }
        }
    }
}

/**
 * This preview draws the content with no-op callbacks. Tapping a link in it would still try to
 * navigate.
 */
@Preview(showBackground = true)
@Composable
fun LoginPrivacyDialogContentPreview() {
    LoginPrivacyDialogContent({}, {})
}
