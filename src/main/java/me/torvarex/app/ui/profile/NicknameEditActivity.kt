/*
 * Lets the user edit their nickname and save it through EditProfileViewModel. The Compose content
 * reads profileState, and each accepted keystroke writes a copied userInfo back into that same
 * flow. Edits therefore live only in the view model until the save button calls updateUserInfo.
 * startObserve then waits on msgEvent, and on code 200 it stores the edited userInfo locally,
 * posts an update event, shows a toast and closes the screen.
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
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.utils.KVUtils

@AndroidEntryPoint
class NicknameEditActivity : Hilt_NicknameEditActivity<EditProfileViewModel>() {

    /**
     * Obtained through viewModels(), so it is scoped to this activity and is the instance both the
     * UI and startObserve talk to.
     */
    override val mViewModel: EditProfileViewModel by viewModels()

    override fun initContentView() {
        setContent {
            // collectAsState recomposes this content on every profileState emission, so the field,
            // placeholder, counter and button state all follow the flow rather than any local
            // state.
            val state by mViewModel.profileState.collectAsState()

            AppScreen(
                title = "修改昵称",
                onBackClick = { finish() },
            ) { padding ->
                Box(
                    modifier = Modifier
                        .padding(
                            top = padding.calculateTopPadding(),
                            bottom = padding.calculateBottomPaddingWithFallback().plus(12.dp),
                            start = 0.dp,
                            end = 0.dp,
                        )
                        .padding(horizontal = 16.dp, vertical = 0.dp)
                        .imePadding(),
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        SpacerV(32.dp)
                        // A null userInfo or nickname shows as an empty field. With a null
                        // userInfo, the copy below yields null, so typing leaves the field empty.
                        val currentNickname = state.userInfo?.nickname.orEmpty()
                        // The field is controlled: it only shows what is in profileState. Input
                        // longer than 24 characters is rejected as a whole, not truncated. Typing
                        // a 25th character or pasting 30 characters leaves the previous value in
                        // place.
                        BasicTextField(
                            value = currentNickname,
                            onValueChange = { value ->
                                if (value.length <= 24) {
                                    // Built from the collected state, then written into the flow
                                    val newUserInfo = state.userInfo?.copy(nickname = value)
                                    // update swaps in the new userInfo atomically. All fields
                                    // other than nickname come from the state captured in this
                                    // composition.
                                    mViewModel.profileState.update {
                                        it.copy(userInfo = newUserInfo)
                                    }
                                }
                            },
                            textStyle = TextStyle(
                                color = colorResource(id = R.color.color_333333),
                                fontSize = 16.sp
                            ),
                            singleLine = true,
                            maxLines = 1,
                            decorationBox = { innerTextField ->
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(54.dp)
                                        .background(
                                            colorResource(id = R.color.color_FFFFFF),
                                            shape = RoundedCornerShape(12.dp),
                                        )
                                        .padding(horizontal = 12.dp),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    // The 40dp end padding keeps the text from running under the
                                    // length counter, which is aligned to the outer box's end.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(end = 40.dp),
                                        contentAlignment = Alignment.CenterStart,
                                    ) {
                                        innerTextField()
                                        // Shown only when the nickname exists and is blank. A null
                                        // userInfo gives null == true, which is false, so no
                                        // placeholder appears. A whitespace-only nickname gets the
                                        // placeholder drawn over the spaces.
                                        if (state.userInfo?.nickname?.isBlank() == true) {
                                            Text(
                                                text = "请输入您的昵称",
                                                color = colorResource(id = R.color.color_999999),
                                                fontSize = 16.sp
                                            )
                                        }
                                    }
                                    // Counts String.length code units; for example, "abc" shows
                                    // "3/24" and a null nickname shows "0/24".
                                    val length = state.userInfo?.nickname?.length ?: 0
                                    Text(
                                        text = "$length/24",
                                        modifier = Modifier.align(Alignment.CenterEnd),
                                        color = colorResource(id = R.color.color_888888),
                                        fontSize = 12.sp
                                    )
                                }
                            },
                        )

                        SpacerV(12.dp)
                        Text(
                            text = "昵称中请勿含有涉及政治、色情、毒品的文字信息",
                            color = colorResource(id = R.color.color_555555),
                            fontSize = 12.sp
                        )
                    }
                    // Whitespace-only or missing nicknames leave the button disabled. For example,
                    // "  " gives isNullOrBlank true, so hasNickname is false.
                    val hasNickname = !state.userInfo?.nickname.isNullOrBlank()
                    // Aligned to the bottom of the Box, on top of the full-size Column. The
                    // imePadding on that Box lifts it above the keyboard.
                    CommonConfirmBtn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp)
                            .align(Alignment.BottomCenter),
                        content = "保存",
                        enable = hasNickname,
                        onClick = { mViewModel.updateUserInfo() },
                    )
                }
            }
        }
    }

    override fun startObserve() {
        // Runs the base class observation before adding this screen's own collector.
        super.startObserve()
        launch {
            // Only code 200 is acted on. Every other code is collected and ignored here, so the
            // screen stays open with the edits intact.
            mViewModel.msgEvent.collect { res ->
                when (res.code) {
                    200 -> {
                        // Reads the current flow value, which holds the nickname as edited, so the
                        // saved copy matches what the user typed. This runs before the event is
                        // posted and the activity finishes.
                        KVUtils.saveUserInfo(mViewModel.profileState.value.userInfo)
                        // Posts a one-shot UpdateUserInfoEvent on AppBus for any listener there,
                        // after the new value has been stored through KVUtils.
                        AppBus.postOneShot(UpdateUserInfoEvent())
                        singleToast(R.string.profile_upgrade_success)
                        finish()
                    }
                    else -> {

                    }
                }
            }
        }
    }
}
