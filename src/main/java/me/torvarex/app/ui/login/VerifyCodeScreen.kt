/*
 * Screen where the user types the SMS code. A digits-only field holds at most four characters and
 * calls onLogin as soon as the fourth digit is entered, and a resend line sits below it. The
 * caller owns the countdown flag: while isStart is true, a coroutine keyed on it shows the seconds
 * from 60 down to 1 and then calls endCountDown. After that, isStart being false swaps the
 * countdown text for a tappable resend link. Tapping it clears the typed code and calls
 * onSendCode, and setting isStart to true again restarts the count from 60.
 */
package me.torvarex.app.ui.login

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.AppScreen

/** 验证码位数 */
private const val VERIFY_CODE_LENGTH = 4

/** 重新获取验证码的倒计时秒数 */
private const val COUNT_DOWN_SECONDS = 60

/**
 * 输入验证码页面
 *
 * @param phoneNumber 接收验证码的手机号
 * @param isStart 为 true 时开始倒计时，倒计时结束前不能重新获取
 * @param onBack 返回
 * @param onLogin 输满验证码后用验证码登录
 * @param endCountDown 倒计时结束
 * @param onSendCode 重新获取验证码
 */
@Composable
fun VerifyCodeScreen(
    phoneNumber: String,
    isStart: Boolean,
    onBack: () -> Unit,
    onLogin: (code: String) -> Unit,
    endCountDown: () -> Unit,
    onSendCode: () -> Unit,
) {
    // Holds only accepted input. Rejected edits never reach it, so it is always 0 to 4 digits.
    var code by remember { mutableStateOf("") }
    // Text shown in the countdown line. It starts at 60, so the first frame reads 60 before the
    // effect's first tick.
    var seconds by remember { mutableIntStateOf(COUNT_DOWN_SECONDS) }
    val focusRequester = remember { FocusRequester() }

    // 每次开始倒计时都从头计数，结束后通知调用方，允许重新获取
    LaunchedEffect(isStart) {
        // When isStart turns false, the running effect is cancelled and relaunched with nothing to
        // do, so an interrupted countdown never calls endCountDown.
        if (isStart) {
            // Shows 60, 59, … 1, each for one second. The value never reaches 0, because
            // endCountDown runs straight after the last one-second delay.
            for (left in COUNT_DOWN_SECONDS downTo 1) {
                seconds = left
                delay(1000)
            }
            // Reached about 60 seconds after the start. If the screen leaves composition first,
            // the delay is cancelled and this call is skipped.
            endCountDown()
        }
    }
    // 进入页面直接弹出键盘
    LaunchedEffect(Unit) {
        // Runs once, after the first composition has attached the requester to the code field, so
        // the field takes focus and the keyboard can open.
        focusRequester.requestFocus()
    }

    AppScreen(
        title = "",
        containerColor = colorResource(id = R.color.color_FFFFFF),
        titleContainerColor = colorResource(id = R.color.transparent),
        onBackClick = onBack,
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            // 背景
            Image(
                painter = painterResource(id = R.mipmap.ld_login_common_bg),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillBounds,
            )
            Column(
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .padding(horizontal = 52.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SpacerV(48.dp)
                // 标题
                Text(
                    text = "输入验证码",
                    color = colorResource(R.color.color_000000_85),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                )
                SpacerV(12.dp)
                // 副标题：验证码发送到的手机号，按 3-4-4 分组显示
                val shownPhone = PhoneNumberVisualTransformation()
                    .filter(AnnotatedString(phoneNumber)).text.text
                // Only the transformed text is kept. The offset mapping that filter also returns
                // is not needed for this read-only label.
                Text(
                    text = "验证码已发送至 +86 $shownPhone",
                    color = colorResource(R.color.color_000000_60),
                    fontSize = 13.sp,
                )
                SpacerV(48.dp)
                // 验证码输入
                val textStyle = LocalTextStyle.current.copy(
                    color = colorResource(id = R.color.color_000000_90),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // An edit is accepted only if every character is a digit and the length is at most
                // four. Pasting "12a4" or "12345" is dropped whole, leaving the previous code.
                // isDigitsOnly is true for an empty string, so deleting down to nothing is
                // allowed.
                BasicTextField(
                    value = code,
                    onValueChange = {
                        if (TextUtils.isDigitsOnly(it) && it.length <= VERIFY_CODE_LENGTH) {
                            code = it
                            // 输满即登录
                            if (it.length == VERIFY_CODE_LENGTH) {
                                // Fires on each accepted edit that reaches four digits. Deleting
                                // one digit and typing another calls onLogin again with the new
                                // code.
                                onLogin(it)
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = colorResource(R.color.color_F1F1F2),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .focusRequester(focusRequester),
                    textStyle = textStyle,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    maxLines = 1,
                    visualTransformation = VerifyCodeVisualTransformation(),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 33.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // The hint shows only while the code is empty. It is drawn in the same
                            // box as the field, left-aligned after the 33dp padding.
                            if (code.isEmpty()) {
                                Text(
                                    text = "请输入验证码",
                                    color = colorResource(id = R.color.color_ABABAF),
                                    fontSize = 16.sp,
                                )
                            }
                            innerTextField()
                        }
                    }
                )
                SpacerV(20.dp)
                // 倒计时中只显示剩余秒数，结束后可点击重新获取
                if (isStart) {
                    // Present only while isStart is true, so the number comes from the running
                    // countdown.
                    Text(
                        text = "${seconds}秒后重新获取",
                        color = colorResource(id = R.color.color_000000_40),
                        fontSize = 13.sp,
                    )
                } else {
                    Text(
                        text = "重新获取验证码",
                        modifier = Modifier.noRippleClick {
                            // Clearing first means the next four digits call onLogin again for the
                            // fresh code.
                            code = ""
                            // This link exists only when isStart is false, so a resend cannot be
                            // requested during a countdown.
                            onSendCode()
                        },
                        color = colorResource(id = R.color.color_000000),
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

/**
 * Preview with isStart true, so it shows the countdown line rather than the resend link, and the
 * phone label goes through the grouping transformation.
 */
@Composable
@Preview
fun VerifyCodeScreenPreview() {
    VerifyCodeScreen(
        phoneNumber = "13812345678",
        isStart = true,
        onBack = {},
        onLogin = {},
        endCountDown = {},
        onSendCode = {},
    )
}
