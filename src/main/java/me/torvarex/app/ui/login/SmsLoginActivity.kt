/*
 * Runs phone login in two ways: on create it tries a one-key token login, and otherwise the user
 * types a number into SmsLoginScreen to get an SMS code. A token or a phone number goes to
 * SmsLoginViewModel. The activity then reacts to the view model's results: a sent code opens the
 * verification screen, and a finished login opens the profile guide or home in a fresh task. The
 * screen keeps the phone, the agreement flag and a needAgree trigger. Pressing the button before
 * agreeing sets the trigger, and a LaunchedEffect then shows LoginPrivacyDialog through
 * smsLoginEffect; confirming the dialog sends the code.
 */
package me.torvarex.app.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import me.torvarex.app.common.ext.observe
import me.torvarex.app.common.ext.observeForever
import me.torvarex.app.navigation.LoginNav
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.ProfileNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.OneKeyLoginHelper
import android.text.TextUtils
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.dialog.LoginPrivacyDialog
import me.torvarex.app.utils.UrlBuilder

/**
 * Puts the SMS form on screen and turns the view model's results into navigation. It also closes
 * the one-key login page once a login has finished.
 */
@AndroidEntryPoint
class SmsLoginActivity : Hilt_SmsLoginActivity<SmsLoginViewModel>() {

    /**
     * The view model belongs to this activity, so the callbacks in onCreate and the observers in
     * startObserve all reach the same instance.
     */
    override val mViewModel: SmsLoginViewModel by viewModels()

    /** The login collector outlives no activity: it is cancelled in onDestroy. */
    private var loginRetJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is the only route from the one-key flow to a login. A token it receives
        // reaches the view model, and the result comes back through loginRet.
        OneKeyLoginHelper.tryShowOneKeyLogin(this, object : TokenResultListener {
            override fun onTokenSuccess(json: String) {
                val tokenRet = TokenRet.fromJson(json)
                // A login is attempted only for this result code; any other code passed to
                // onTokenSuccess does nothing here.
                if ("600000" == tokenRet.code) {// 获取token成功
                    val token = tokenRet.token
                    // The view model exchanges the token for a login, and the result comes back
                    // through the loginRet observer set up in startObserve.
                    mViewModel.getPhoneNumAndLogin(token)
                }
            }

            override fun onTokenFailed(json: String) {
                // On failure the one-key page is closed, and the SMS form set in initContentView
                // is left as the way to log in.
                OneKeyLoginHelper.closePage()
            }
        })
    }

    override fun initContentView() {
        setContent {
            // The screen only hands back the typed digits; the view model sends the code, and
            // sendCodeRet reports the result.
            SmsLoginScreen { mViewModel.sendVerificationCode(it) }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Each value that sendCodeRet emits opens the verification screen, and that value is
        // passed to verify.
        mViewModel.sendCodeRet.observe(this) {
            NavTask(LoginNav::class.java).context(this@SmsLoginActivity).create().verify(it)
        }
        // This observer takes no lifecycle owner, so the Job it returns is kept and cancelled in
        // onDestroy. Without that, it could still navigate with this activity as context after the
        // activity is gone.
        loginRetJob = mViewModel.loginRet.observeForever {
            // Only a stored user whose registerFlag is true goes to the profile guide; false, or
            // no stored user info at all, goes to home. Both paths clear the task, so pressing
            // Back cannot return to login.
            if (KVUtils.getUserInfo()?.registerFlag == true) {
                NavTask(ProfileNav::class.java).context(this@SmsLoginActivity)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).create().profileGuide()
            } else {
                NavTask(MainNav::class.java).context(this@SmsLoginActivity)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).create().home()
            }
            // The one-key page is closed after navigating, on both branches.
            OneKeyLoginHelper.closePage()
        }
    }

    override fun onDestroy() {
        // The collector is cancelled before super.onDestroy, so no login result can arrive during
        // teardown.
        loginRetJob?.cancel()
        super.onDestroy()
    }

}

/**
 * Owns all of its state and reports outward only through onGetCode. That callback always receives
 * exactly 11 digits, because the button is enabled only at that length and the dialog path reuses
 * the same phone value.
 */
@Composable
fun SmsLoginScreen(
    onGetCode: (phone: String) -> Unit,
) {
    val context = LocalContext.current

    // Holds the raw digits only; the spaces seen on screen come from
    // PhoneNumberVisualTransformation and are never stored here.
    var phone by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    // A one-shot trigger: setting it to true changes the key of the LaunchedEffect below, and that
    // change shows the dialog.
    var needAgree by remember { mutableStateOf(false) }

    // 处理副作用
    LaunchedEffect(needAgree) {
        // On first composition needAgree is false, so this call does nothing; it acts only after a
        // click has set the flag.
        smsLoginEffect(context, phone, onGetCode, needAgree, agreed)
        // Resetting the flag restarts the effect once with false, which does nothing. It also lets
        // the next click change the key again; without the reset, needAgree would stay true and
        // later clicks would never show the dialog again.
        needAgree = false
    }

    AppScreen(
        title = "",
        containerColor = colorResource(id = R.color.color_FFFFFF),
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            // 背景
            Image(
                painter = painterResource(id = R.mipmap.ld_login_common_bg),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillBounds,
            )
            // 内容
            Column(
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .padding(horizontal = 52.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SpacerV(48.dp)
                // Logo
                Image(
                    painter = painterResource(id = R.mipmap.ld_logo_frame),
                    contentDescription = "",
                    modifier = Modifier.size(width = 37.dp, height = 33.dp)
                )
                SpacerV(13.dp)
                // 标题
                Text(
                    text = "Hi，欢迎来到领地",
                    color = colorResource(R.color.color_000000_85),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                )
                SpacerV(12.dp)
                // 副标题
                Text(
                    text = "若该手机号未注册，我们将自动为您注册",
                    color = colorResource(R.color.color_000000_60),
                    fontSize = 13.sp,
                )
                SpacerV(48.dp)
                // 手机号输入
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = colorResource(R.color.color_F1F1F2),
                            shape = RoundedCornerShape(10.dp)
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 区号
                    SpacerH(33.dp)
                    // The country code is fixed display text; phone holds only the 11 national
                    // digits.
                    Text(
                        text = "+86",
                        color = colorResource(id = R.color.color_000000_90),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    SpacerH(26.dp)
                    // 分割线
                    VerticalDivider(
                        modifier = Modifier
                            .height(15.dp),
                        thickness = 0.5.dp,
                        color = colorResource(id = R.color.color_E4DFE1)
                    )
                    SpacerH(14.dp)
                    // 输入框
                    val textStyle = LocalTextStyle.current.copy(
                        color = colorResource(id = R.color.color_000000_90),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    BasicTextField(
                        value = phone,
                        onValueChange = {
                            if (TextUtils.isDigitsOnly(it) && it.length <= 11) {
                                // An edit is accepted only if it is all digits and at most 11
                                // long. Otherwise phone keeps its old value, so pasted letters or
                                // a 12th digit never appear. Clearing the field is allowed, since
                                // isDigitsOnly is true for an empty string.
                                phone = it
                            }
                        },
                        modifier = Modifier.weight(1F),
                        textStyle = textStyle,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        singleLine = true,
                        maxLines = 1,
                        visualTransformation = PhoneNumberVisualTransformation(),
                        decorationBox = { innerTextField ->
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                // The hint is drawn only while the field is empty; innerTextField
                                // is composed after it in the same Box, so the cursor still shows
                                // on top.
                                if (phone.isEmpty()) {
                                    Text(
                                        text = "请输入手机号",
                                        color = colorResource(id = R.color.color_ABABAF),
                                        fontSize = 16.sp,
                                    )
                                }
                                innerTextField()
                            }
                        }
                    )
                }
                SpacerV(20.dp)
                // 获取验证码按钮
                CommonConfirmBtn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    content = "获取验证码",
                    enable = phone.length == 11,
                    onClick = {
                        if (!agreed) {
                            // Without agreement the click does not send anything; it only raises
                            // the trigger, and the LaunchedEffect then shows the privacy dialog.
                            needAgree = true
                        } else {
                            // Reached only when the box is ticked and the button is enabled, which
                            // means the number has exactly 11 digits.
                            onGetCode(phone)
                        }
                    },
                )
                // 已阅读并同意 点击区域扩大
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The click modifier comes before the padding, so the padded 35dp and 16dp
                    // margins are part of the tap area around the 16dp checkbox icon.
                    Box(modifier = Modifier
                        .noRippleClick(click = {
                            agreed = !agreed
                        })
                        .padding(
                            start = 35.dp,
                            top = 16.dp, bottom = 16.dp
                        ), contentAlignment = Alignment.TopStart) {
                        // Only the icon reflects agreed; it is toggled by the surrounding Box and
                        // is never set by the dialog.
                        Image(
                            painter = painterResource(id = if (agreed) R.drawable.ic_login_check_agree else R.drawable.ic_login_check_agree_no),
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                        )
                    }
                    // 间隔
                    SpacerH(2.dp)
                    // 协议文本
                    val privacyAnnotatedText = buildAnnotatedString {
                        // The plain parts of this text take the Text color set below, while each
                        // title is a separate clickable link.
                        append("已阅读并同意")
                        // Tapping the link opens the user agreement in the web screen; the URL is
                        // built from UrlBuilder.dynamic() with the agreement path, and the title
                        // comes from a string resource.
                        withLink(
                            link = LinkAnnotation.Clickable(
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
                            ),
                        ) {
                            // The links get their own black color and size, with no underline, so
                            // they stand out from the dimmer surrounding text.
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(id = R.color.color_000000),
                                    fontSize = 11.sp,
                                    textDecoration = TextDecoration.None
                                )
                            ) {
                                append("《用户协议》")
                            }
                        }
                        append("和")
                        // Works like the user agreement link, but it opens the privacy policy path
                        // under its own title.
                        withLink(
                            link = LinkAnnotation.Clickable(
                                tag = "privacy_protocol",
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
                        ) {
                            withStyle(
                                style = SpanStyle(
                                    color = colorResource(id = R.color.color_000000),
                                    fontSize = 11.sp,
                                    textDecoration = TextDecoration.None
                                )
                            ) {
                                append("《隐私政策》")
                            }
                        }
                    }
                    // The color and size given here apply to the runs that have no SpanStyle,
                    // which are the prefix and the joining word.
                    Text(
                        text = privacyAnnotatedText,
                        color = colorResource(id = R.color.color_000000_40),
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

/**
 * 登录页副作用：点击获取验证码时还未勾选协议，弹出协议确认弹窗，同意后直接用当前手机号获取验证码。
 */
fun smsLoginEffect(
    context: Context,
    phone: String,
    onGetCode: (phone: String) -> Unit,
    needAgree: Boolean,
    agreed: Boolean,
) {
    // Shows the dialog only when the trigger is set and the box is still unticked. Confirming
    // calls onGetCode with the phone value captured when the effect ran, and it leaves agreed
    // unchanged, so the next click without ticking asks again.
    if (needAgree && !agreed) {
        // Cancelling does nothing, so the user stays on the form with nothing sent.
        LoginPrivacyDialog(
            context,
            onConfirm = { onGetCode(phone) },
            onCancel = {},
        ).showPopupWindow()
    }
}

/**
 * A preview with a callback that does nothing, so pressing the button in a preview has no effect.
 */
@Composable
@Preview
fun SmsLoginScreenPreview() {
    SmsLoginScreen(onGetCode = { _ ->
    })
}
