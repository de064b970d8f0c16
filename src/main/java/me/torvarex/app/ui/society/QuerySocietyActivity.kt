/*
 * Lets a user type a four-character society code into separate boxes to look up a society. When
 * the last box is filled, VerificationCodeInput passes the joined code to
 * SocietySquareViewModel.querySociety. QuerySocietyScreen watches querySocietyState and calls
 * onFind once a non-null result arrives. The activity then posts a one-shot
 * RefreshSocietyListEvent with that society's id and cover image and finishes. All per-box text,
 * focus and highlight state lives in VerificationCodeInput and is changed only by its input, focus
 * and key handlers.
 */
package me.torvarex.app.ui.society

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RefreshSocietyListEvent
import me.torvarex.app.ui.society.square.SocietySquareViewModel
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.utils.rememberMutableStateOf

@AndroidEntryPoint
class QuerySocietyActivity : Hilt_QuerySocietyActivity<SocietySquareViewModel>() {

    /**
     * The view model is resolved through the activity's ViewModelStore.
     */
    override val mViewModel: SocietySquareViewModel by viewModels()

    override fun initContentView() {
        setContent {
            QuerySocietyScreen(
                onBack = { finish() },
                onFind = { societyId, coverImg ->
                    // 入群成功后通知社群列表刷新，再关闭页面
                    AppBus.postOneShot(RefreshSocietyListEvent(
                        territoryId = societyId,
                        join = false,
                        coverImage = coverImg,
                        preview = true,
                    ))
                    finish()
                }
            )
        }
    }
}

@Composable
fun QuerySocietyScreen(
    onBack: () -> Unit,
    onFind: (String, String) -> Unit,
    viewModel: SocietySquareViewModel = hiltViewModel()
) {
    // The state is null until a query answers. Collecting it with the lifecycle stops collection
    // while the activity is below STARTED.
    val querySocietyState by viewModel.querySocietyState.collectAsStateWithLifecycle()
    // The effect restarts whenever the collected value changes. Each new non-null result calls
    // onFind once, while null does nothing. A missing id or cover reaches onFind as an empty
    // string.
    LaunchedEffect(querySocietyState) {
        querySocietyState?.let {
            onFind(it.societyId.orEmpty(), it.coverImage.orEmpty())
        }
    }
    AppScreen(
        title = "",
        onBackClick = onBack
    ) {
        Box() {
            Image(
                painter = painterResource(R.mipmap.bg_query_society_top),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.74f)
            )
            Column(
                modifier = Modifier
                    .padding(top = it.calculateTopPadding())
                    .padding(horizontal = 24.dp)
                    .fillMaxSize(),
            ) {
                SpacerV(4.dp)
                Text(
                    text = "HI，快来加入领地吧",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colorResource(R.color.color_000000)
                )
                SpacerV(24.dp)
                Text(
                    text = "输入领地号",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    color = colorResource(R.color.color_000000)
                )
                SpacerV(23.dp)
                // The input is the only caller of querySociety on this screen. It fires every time
                // an edit leaves all four boxes non-empty, including when a filled code is edited
                // again.
                VerificationCodeInput(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(192.dp),
                    onCodeFilled = {
                        viewModel.querySociety(it)
                    }
                )
                SpacerV(14.dp)
                Text(
                    text = "输入四位领地号，如38ND，即可找到领地",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    fontSize = 14.sp,
                    color = colorResource(R.color.color_888888)
                )


            }
        }
    }

}

@Composable
private fun VerificationCodeInput(
    modifier: Modifier = Modifier,
    codeLength: Int = 4,
    onCodeFilled: (String) -> Unit
) {
    // The boxes are held as one observable list with codeLength empty strings, so writing any slot
    // recomposes the field that shows it. Each box holds at most one uppercase letter or digit.
    val code = remember { mutableStateListOf(*Array(codeLength) { "" }) }
    // There is one FocusRequester for each box. They are kept across recompositions so that later
    // requestFocus calls reach the same fields.
    val focusRequesters = remember { List(codeLength) { FocusRequester() } }

    // This index only picks which box gets the black border. Moving real focus is done separately
    // through focusRequesters.
    var currentFocusIndex by rememberMutableStateOf(0)
    val keyboardController = LocalSoftwareKeyboardController.current
    // This runs once, on first composition. It focuses box 0 and asks for the soft keyboard so the
    // user can type at once.
    LaunchedEffect(Unit) {
        focusRequesters[0].requestFocus()
        keyboardController?.show()
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top
    ) {
        repeat(codeLength) { index ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(0.41f) // 指定宽高比
                    .border(
                        width = 1.dp,
                        color = colorResource(if (currentFocusIndex == index) R.color.color_000000 else R.color.color_FFFFFF_50),
                        shape = RoundedCornerShape(20.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                BasicTextField(
                    value = code[index],
                    onValueChange = { input ->
                        if (input == code[index]) return@BasicTextField
                        // 处理输入
                        if (input.isNotEmpty()) {
                            // The characters are spread over the boxes from this one onward, and
                            // the index stops at the last box, so extra characters overwrite it.
                            // For example, pasting "ab-cd" into box 2 writes A to box 2, then B, C
                            // and finally D to box 3. If the input has no letters or digits,
                            // nothing is written, and the field keeps showing its old value.
                            val validChars = input.filter { it.isLetterOrDigit() }
                            var currentIndex = index
                            validChars.forEach { char ->
                                if (currentIndex < codeLength) {
                                    // When a new character is appended to a filled box, the input
                                    // holds both characters. For example, with 3 in box 0, typing
                                    // 8 gives "38": box 0 keeps 3, box 1 gets 8, and focus moves
                                    // to box 2.
                                    code[currentIndex] = char.toString().uppercase()
                                    if (currentIndex < codeLength - 1) {
                                        currentIndex++
                                    }
                                }
                            }
                            // 移动焦点到下一个输入位置
                            currentFocusIndex = currentIndex
                            focusRequesters[currentIndex].requestFocus()

                            // The completion check covers every box, not just the edited one. The
                            // keyboard is hidden only once the full code has been handed over.
                            if (code.all { it.isNotEmpty() }) {
                                onCodeFilled(code.joinToString(""))
                                keyboardController?.hide()
                            }
                        } else {
                            // 软键盘删除：清空当前格
                            code[index] = ""
                            // Only the highlight moves here. No focus request is made, so focus
                            // stays on the cleared box.
                            currentFocusIndex = index
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .offset(y = 20.dp)
                        .onFocusChanged { focusState ->
                            if (focusState.hasFocus) {
                                // 找到第一个空位并聚焦
                                val firstEmpty = code.indexOfFirst { it.isEmpty() }
                                // When a box gains focus while an earlier box is still empty,
                                // focus is sent on. For example, tapping box 3 when only box 0
                                // holds a character moves focus to box 1. Only real focus moves in
                                // this step; currentFocusIndex is not updated here.
                                if (firstEmpty != index) {
                                    if (firstEmpty != -1) {
                                        focusRequesters[firstEmpty].requestFocus()
                                    } else {
                                        // 所有位置都填满了，聚焦最后一个
                                        focusRequesters.last().requestFocus()
                                    }
                                }
                            }
                        }
                        .focusRequester(focusRequesters[index])
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.key == Key.Backspace && keyEvent.type == KeyEventType.KeyUp) {
                                // 找到最后一个非空位置并清除
                                val lastNonEmptyIndex = code.indexOfLast { it.isNotEmpty() }
                                // Backspace clears the last filled box whichever box has focus.
                                // For "38ND" it clears D and moves focus to box 2. Both KeyDown and
                                // KeyUp are consumed, even when every box is empty.
                                if (lastNonEmptyIndex != -1) {
                                    code[lastNonEmptyIndex] = ""
                                    // 聚焦到新的最后位置
                                    currentFocusIndex = maxOf(0, lastNonEmptyIndex - 1)
                                    // If this box was not already focused, its focus handler runs
                                    // next. Box 2 is still filled, so that handler passes focus on
                                    // to the first empty box, which after clearing D is box 3.
                                    focusRequesters[currentFocusIndex].requestFocus()
                                }
                                true
                            } else {
                                // Returning true for the Backspace key-down stops the field from
                                // applying its own deletion. The key-up branch above is then the
                                // only place a hardware Backspace changes the code. Other keys
                                // pass through.
                                keyEvent.key == Key.Backspace
                            }
                        },
                    textStyle = LocalTextStyle.current.copy(
                        color = colorResource(R.color.color_000000),
                        fontSize = 180.sp,
                        fontFamily = FontFamily(Font(R.font.morganite)),
                        textAlign = TextAlign.Center,
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    ),
                    cursorBrush = SolidColor(Color.Transparent)
                )
            }
        }
    }
}

@Preview
@Composable
fun QuerySocietyScreenPreview() {
    // Renders the screen with callbacks that do nothing, and the view model comes from the default
    // hiltViewModel parameter.
    QuerySocietyScreen(
        onBack = {},
        onFind = { id, img -> }
    )
}
