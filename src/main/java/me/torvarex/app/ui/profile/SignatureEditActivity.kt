/*
 * Shows a Compose screen for editing the user's signature. Each keystroke is written straight into
 * the activity-scoped view model's profileState, so the text field, placeholder and counter all
 * reflect that single state. Saving calls updateUserInfo, and the screen closes only when msgEvent
 * later reports code 200. At that point the edited user info is persisted, an update event is
 * broadcast and a toast is shown.
 */
package me.torvarex.app.ui.profile

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.update
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.UpdateUserInfoEvent
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.ui.base.BaseActivity
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.utils.KVUtils

@AndroidEntryPoint
class SignatureEditActivity : Hilt_SignatureEditActivity<EditProfileViewModel>() {

    /**
     * viewModels() scopes this instance to the activity, so the screen and the msgEvent collector
     * in startObserve share the same profileState.
     */
    override val mViewModel: EditProfileViewModel by viewModels()

    override fun initContentView() {
        setContent {
            // collectAsState recomposes the screen on every profileState emission, which is how
            // edits made in onValueChange reach the field and the counter.
            val state by mViewModel.profileState.collectAsState()
            AppScreen(
                title = "修改签名",
                onBackClick = { finish() },
            ) { innerPadding ->
                Box(
                    modifier = Modifier
                        .padding(
                            top = innerPadding.calculateTopPadding(),
                            bottom = innerPadding.calculateBottomPaddingWithFallback().plus(12.dp)
                        )
                        .padding(horizontal = 16.dp)
                        .imePadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        SpacerV(32.dp)
                        // The value falls back to an empty string when userInfo is null. In that
                        // case edits have no effect, because copying a null userInfo stays null.
                        BasicTextField(
                            value = state.userInfo?.signatureDescription ?: "",
                            onValueChange = {
                                // Signature is limited to 100 characters and kept on a single line
                                if (it.length <= 100) {
                                    // The 100-character check runs on the raw input before
                                    // newlines are removed. Pasting 101 characters is rejected
                                    // outright rather than truncated. A 100-character paste
                                    // containing one newline is stored as 99 characters.
                                    val userInfo = state.userInfo?.copy(signatureDescription = it.replace("\n", ""))
                                    // update swaps the whole profile atomically and keeps every
                                    // field except userInfo unchanged.
                                    mViewModel.profileState.update { profile -> profile.copy(userInfo = userInfo) }
                                }
                            },
                            textStyle = TextStyle(
                                color = colorResource(R.color.color_333333),
                                fontSize = 16.sp,
                                textAlign = TextAlign.Start
                            ),
                            decorationBox = { innerTextField ->
                                Box(
                                    modifier = Modifier
                                        .height(156.dp)
                                        .fillMaxWidth()
                                        .background(
                                            colorResource(R.color.color_FFFFFF),
                                            RoundedCornerShape(12.dp)
                                        )
                                        .padding(12.dp, 16.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    innerTextField()
                                    // The hint is drawn over the empty text field because Box
                                    // stacks its children. It shows for empty or whitespace-only
                                    // text, but not when userInfo is null, since the comparison
                                    // with true then fails.
                                    if (state.userInfo?.signatureDescription?.isBlank() == true)
                                        Text(
                                            "请输入您的签名",
                                            color = colorResource(R.color.color_999999),
                                            fontSize = 16.sp
                                        )
                                    // The counter is pinned to the bottom-right corner of the
                                    // 156dp box. It shows, for example, "37/100", or "0/100" when
                                    // there is no userInfo.
                                    Text(
                                        "${state.userInfo?.signatureDescription?.length ?: 0}/100",
                                        modifier = Modifier.align(Alignment.BottomEnd),
                                        color = colorResource(R.color.color_888888),
                                        fontSize = 12.sp
                                    )
                                }
                            }
                        )
                        SpacerV(12.dp)
                        Text(
                            "签名中请勿含有涉及政治、色情、毒品的文字信息",
                            color = colorResource(R.color.color_555555),
                            fontSize = 12.sp
                        )
                    }
                    // The button is aligned to the bottom of the outer Box, not placed inside the
                    // Column. Together with imePadding, this keeps it above the keyboard.
                    CommonConfirmBtn(
                        Modifier
                            .fillMaxWidth()
                            .height(52.dp)
                            .align(Alignment.BottomCenter),
                        "保存"
                    ) { mViewModel.updateUserInfo() }
                }
            }
        }
    }

    /**
     * The base class's observers are set up first, then this screen adds its own msgEvent
     * handling.
     */
    override fun startObserve() {
        super.startObserve()
        launch {
            mViewModel.msgEvent.collect {
                // Only code 200 is handled here, and any other code leaves the screen open. The
                // persisted state is profileState's current value, which holds the edited
                // signature. It is saved before the event is posted and before finish.
                when (it.code) {
                    200 -> {
                        KVUtils.saveUserInfo(mViewModel.profileState.value.userInfo)
                        AppBus.postOneShot(UpdateUserInfoEvent())
                        singleToast(R.string.profile_upgrade_success)
                        finish()
                    }
                }
            }
        }
    }

}
