/*
 * Shows a centered consent popup that explains the user agreement and privacy policy, with agree
 * and disagree actions. PrivacyDialog hosts the composable and connects each action to the
 * matching constructor callback, calling it before it dismisses the popup. Back press and outside
 * taps are turned off, so the popup closes only through those two actions. Inside the content, two
 * clickable spans open the agreement and policy pages in the in-app web screen.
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.utils.UrlBuilder

/**
 * The onConfirm and onCancel callbacks are held only by the lambdas passed into the composable,
 * not stored as fields.
 */
class PrivacyDialog(
    context: Context,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) : WrapContentPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // Each action runs the caller's callback first and dismisses afterwards, so the
                // callback runs while the popup is still showing.
                PrivacyDialogContent(
                    confirm = {
                        onConfirm.invoke()
                        this@PrivacyDialog.dismiss()
                    },
                    cancel = {
                        onCancel.invoke()
                        this@PrivacyDialog.dismiss()
                    }
                )
            }
        }.inPopupWindow(context)

        this.setContentView(composeView)
        // With back press and outside taps both disabled, the popup stays open until the user
        // picks agree or disagree, so neither callback can be skipped.
        this.setBackPressEnable(false)
        this.setOutSideDismiss(false)
        // Centers the popup on screen; the card's own width comes from the 0.67 fraction below.
        this.setPopupGravity(Gravity.CENTER)
    }
}

/**
 * Builds the white consent card: a title, a scrollable body with two links, an agree button and a
 * disagree text.
 */
@Composable
fun PrivacyDialogContent(confirm: () -> Unit, cancel: () -> Unit) {
    // The context is captured here because the link listeners run outside composition, where
    // stringResource and LocalContext cannot be read, so they use getString and navigate with this
    // context instead.
    val context = LocalContext.current
    // fillMaxWidth(0.67f) takes two-thirds of the width the popup allows; RoundedCornerShape(6)
    // rounds the corners by 6 percent of the card size rather than by a fixed dp.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.67f)
            .wrapContentHeight()
            .background(
                color = colorResource(R.color.color_FFFFFF),
                shape = RoundedCornerShape(6)
            )
            .padding(bottom = 22.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerV(22.dp)
            Text(
                text = stringResource(R.string.privacy_title),
                fontSize = 15.sp,
                color = colorResource(R.color.color_000000_90),
                fontWeight = FontWeight.Medium
            )
            SpacerV(14.dp)
            // aspectRatio(0.97f) sets the height to width ÷ 0.97, so a 200 dp wide body is about
            // 206 dp tall, and verticalScroll lets longer text scroll inside that fixed box.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.97f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = buildAnnotatedString {
                        append("欢迎使用领地！我们将通过")
                        // Clicking this span opens the user agreement page, built from the dynamic
                        // base URL plus the path, with the localized label as the page title.
                        withLink(
                            link = LinkAnnotation.Clickable(
                                tag = "user_protocol",
                                linkInteractionListener = {
                                    Navigators.with<WebNav>(context).create()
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
                            // The link keeps the body's 13 sp size but uses its own color and no
                            // underline, so color alone marks it as clickable.
                            withStyle(
                                SpanStyle(
                                    color = colorResource(R.color.color_004992),
                                    fontSize = 13.sp,
                                    textDecoration = TextDecoration.None
                                )
                            ) { append("《用户服务协议》") }
                        }
                        append("和")
                        // This second span opens the privacy policy page the same way, using the
                        // privacy path and privacy label.
                        withLink(
                            link = LinkAnnotation.Clickable(
                                tag = "user_protocol",
                                linkInteractionListener = {
                                    Navigators.with<WebNav>(context).create()
                                        .web(
                                            UrlBuilder.dynamic()
                                                .path("/subPackages/ld-customer-user/pages/agreement/privacy")
                                                .build(),
                                            context.getString(R.string.label_privacy_protocol),
                                            true
                                        )
                                }
                            )
                        ) {
                            withStyle(
                                SpanStyle(
                                    color = colorResource(R.color.color_004992),
                                    fontSize = 13.sp,
                                    textDecoration = TextDecoration.None
                                )
                            ) { append("《隐私政策》") }
                        }
                        // The localized rest of the notice follows the two links; stringResource
                        // is allowed here because buildAnnotatedString runs during composition.
                        append(stringResource(R.string.privacy_content))
                    },
                    fontSize = 13.sp,
                    color = colorResource(R.color.color_000000_80),
                    lineHeight = 20.sp,
                )
            }
            SpacerV(12.dp)
            // The agree button fills the content width at a fixed 40 dp height and calls the
            // confirm lambda.
            CommonConfirmBtn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp), content = "同意", radius = 10.dp, onClick = { confirm() }
            )
            // The disagree action is a centered text in a full-width Box, so a tap anywhere across
            // that row cancels without a ripple.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 13.dp)
                    .noRippleClick { cancel() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "不同意",
                    fontSize = 13.sp,
                    color = colorResource(R.color.color_000000_40)
                )
            }
        }
    }
}

/**
 * Renders the card with no-op callbacks so it can be viewed in the IDE without a popup or
 * navigation.
 */
@Preview
@Composable
fun PrivacyDialogContentPreview() {
    PrivacyDialogContent({}, {})
}
