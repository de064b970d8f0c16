/*
 * Runs a profile setup screen where the user picks an avatar, nickname, birthday and gender before
 * entering the app's home. The activity builds callbacks that each rewrite
 * `mViewModel.profileState` with a copied `UserInfo`, and the Compose screen redraws from that
 * state and calls those callbacks on taps and typing. Saving is left to `updateUserInfo(true)`.
 * `startObserve` waits for a `msgEvent` with code 200, then stores the current user info locally
 * and replaces the whole task with the home screen. The composables below only read the `UserInfo`
 * they get and report user actions upward.
 */
package me.torvarex.app.ui.profile

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.update
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.dialog.BirthdayChooseDialog
import me.torvarex.app.utils.KVUtils
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.blankj.utilcode.util.TimeUtils
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.navigationBarSafePadding
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonConfirmBtn

/**
 * Hilt activity that owns the edit-profile view model, wires its state to `ProfileGuideScreen`,
 * and leaves this screen for home once a save succeeds.
 */
@AndroidEntryPoint
class ProfileGuideActivity : Hilt_ProfileGuideActivity<EditProfileViewModel>() {

    override val mViewModel: EditProfileViewModel by viewModels()

    override fun initContentView() {
        setContent {
            // Reading `state` in this block subscribes the composition, so every `profileState`
            // update recomposes and the callbacks below are rebuilt.
            val state by mViewModel.profileState.collectAsState()
            val keyboardController = LocalSoftwareKeyboardController.current
            val userInfo = state.userInfo

            // Opens the gallery for one cropped image, uploads it, and on success writes the
            // returned url into the avatar; loading is dismissed whether the upload returns a bean
            // or null.
            val onUpdateAvatar = {
                Gallery.create(this).needCrop(true).single().forResult { list ->
                    launch {
                        showLoading("加载中...")
                        // `firstOrNull()` means an empty result list still reaches `uploadAvatar`,
                        // with null.
                        val bean = mViewModel.uploadAvatar(list.firstOrNull())
                        if (bean != null) {
                            mViewModel.profileState.update {
                                // The copy starts from `state.userInfo`; if that is null the
                                // result stays null, so nothing is set. A bean with a null url
                                // stores an empty avatar, which `HeadPick` shows as the gender's
                                // default picture.
                                it.copy(userInfo = state.userInfo?.copy(avatar = bean.url ?: ""))
                            }
                        }
                        dismissLoading()
                    }
                }
            }

            // Input longer than 24 characters is dropped. Because the text field shows only state,
            // the field keeps its old text: typing a 25th character leaves 24 on screen.
            val onNicknameChange = { nickname: String ->
                if (nickname.length <= 24) {
                    mViewModel.profileState.update {
                        // An empty nickname is stored as null, which brings back the placeholder
                        // and makes `onSave` refuse to save.
                        it.copy(userInfo = state.userInfo?.copy(nickname = nickname.ifEmpty { null }))
                    }
                }
            }

            // Hides the soft keyboard, then opens the birthday popup seeded with the stored date
            // or the fallback.
            val onSelectBirthday = {
                keyboardController?.hide()
                val blank = state.userInfo?.birthday.isNullOrBlank()
                // Fall back to a default date when no birthday is set yet
                val birthday = if (!blank) {
                    // Only reached when the birthday is not blank, so the `?: ""` branch is not
                    // expected to be taken.
                    state.userInfo?.birthday ?: ""
                } else {
                    "1995-01-01"
                }
                BirthdayChooseDialog(this, birthday) { date ->
                    mViewModel.profileState.update {
                        // A date string from the dialog replaces the birthday; an empty string
                        // clears it to null.
                        it.copy(userInfo = state.userInfo?.copy(birthday = date.ifEmpty { null }))
                    }
                }.showPopupWindow()
            }

            val onSelectGender = { g: UserInfo.Gender ->
                mViewModel.profileState.update {
                    // Stores the gender's `genderType` code, not the enum itself; `info.gender` is
                    // read back from that field when drawing.
                    it.copy(userInfo = state.userInfo?.copy(genderType = g.genderType))
                }
            }

            // Checks only the nickname before saving. A nickname of only spaces counts as blank,
            // so it shows the toast instead of calling the view model.
            val onSave = {
                val info = state.userInfo
                if (!info?.nickname.isNullOrBlank()) {
                    mViewModel.updateUserInfo(true)
                } else {
                    singleToast("请输入昵称")
                }
            }

            // A null `userInfo` is drawn as a default `UserInfo()`. Edits still go through the
            // callbacks, which copy from the null state and so change nothing.
            ProfileGuideScreen(
                info = userInfo ?: UserInfo(),
                onChooseImg = onUpdateAvatar,
                onTextChanged = onNicknameChange,
                onBirthdayClick = onSelectBirthday,
                onGenderChoose = onSelectGender,
                onComplete = onSave
            )
        }
    }

    /**
     * Adds a collector for view-model messages on top of the base class's observers.
     */
    override fun startObserve() {
        super.startObserve()
        launch {
            mViewModel.msgEvent.collect {
                // Only code 200 triggers the save-and-leave path; any other code is ignored here.
                if (it.code == 200) {
                    // Saves whatever `profileState` holds at the moment the message arrives, which
                    // is the edited info.
                    KVUtils.saveUserInfo(mViewModel.profileState.value.userInfo)
                    // `NEW_TASK or CLEAR_TASK` starts home in a fresh task and removes this screen
                    // and everything beneath it, so back from home cannot return here.
                    NavTask(MainNav::class.java).context(this@ProfileGuideActivity).flags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    ).create().home()
                    // Also finishes this activity directly after starting navigation.
                    finish()
                }
            }
        }
    }

}

/**
 * Stateless layout: a header, the avatar picker, the name and birthday fields, the gender choice,
 * and a confirm button at the bottom. It shows `info` as given and sends every action to the
 * callbacks.
 */
@Composable
private fun ProfileGuideScreen(
    info: UserInfo,
    onChooseImg: () -> Unit,
    onTextChanged: (String) -> Unit,
    onBirthdayClick: () -> Unit,
    onGenderChoose: (UserInfo.Gender) -> Unit,
    onComplete: () -> Unit,
) {
    // Registered with `enabled = false`, so it does not intercept back presses and the default
    // back behavior applies.
    BackHandler(enabled = false) {}
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.color_FFFFFF)),
    ) {
        Box {
            // Tapping the 230 dp header image also opens the avatar chooser, the same as tapping
            // the avatar itself.
            Image(
                painter = painterResource(id = R.mipmap.bg_profile_top),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(230.dp)
                    .noRippleClick { onChooseImg() },
            )
            // The greeting text is laid over the bottom-left of the header image, inside the same
            // `Box`.
            Column(
                modifier = Modifier
                    .padding(start = 32.dp, bottom = 10.dp)
                    .align(Alignment.BottomStart),
            ) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = "HI，欢迎来到领地",
                        color = colorResource(id = R.color.color_000000),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The negative offset moves the icon left and up, so it overlaps the end of
                    // the greeting text.
                    Image(
                        painter = painterResource(id = R.mipmap.ic_profile_hi),
                        contentDescription = "",
                        modifier = Modifier
                            .size(48.dp)
                            .offset(x = (-5).dp, y = (-13).dp),
                    )
                }
                SpacerV(12.dp)
                Text(
                    text = "丰富社交信息，让更多人认识你",
                    color = colorResource(id = R.color.color_555555),
                    fontSize = 14.sp,
                )
            }
        }
        // `weight(1f)` gives this column all the height left under the header, so the spacer below
        // can push the button down.
        Column(
            modifier = Modifier
                .padding(top = 38.dp)
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 52.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            HeadPick(
                model = info.avatar ?: "",
                gender = info.gender,
                choosePic = onChooseImg,
            )
            SpacerV(40.dp)
            NameAndBirthday(info, onTextChanged, onBirthdayClick)
            SpacerV(32.dp)
            GenderChoose(info.gender, onGenderChoose)
            // Takes the free space between the gender row and the button, which keeps the button
            // at the bottom edge.
            Spacer(modifier = Modifier.weight(1f))
            // The navigation-bar padding comes before the other modifiers, so the 12 dp bottom gap
            // sits above the system bar area.
            CommonConfirmBtn(
                modifier = Modifier
                    .navigationBarSafePadding()
                    .padding(bottom = 12.dp)
                    .fillMaxWidth()
                    .height(52.dp),
                content = "探索领地",
                onClick = onComplete,
            )
        }
    }
}

/**
 * Round 80 dp avatar with a "choose photo" badge; tapping the avatar calls `choosePic`.
 */
@Composable
private fun HeadPick(
    model: String = "",
    gender: UserInfo.Gender = UserInfo.Gender.UNKNOW,
    choosePic: () -> Unit,
) {
    Box(modifier = Modifier) {
        // An empty `model` falls back to `gender.defaultAvatar`, so a user with no upload sees a
        // picture that matches the chosen gender.
        AsyncImage(
            model = model.ifEmpty { gender.defaultAvatar },
            contentDescription = "",
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .noRippleClick { choosePic() },
            contentScale = ContentScale.Crop,
        )
        // The badge is 22 dp tall and pushed down 11 dp from the bottom center, so half of it
        // hangs below the circle's edge.
        Image(
            painter = painterResource(id = R.mipmap.ic_profile_choose_photo),
            contentDescription = "",
            modifier = Modifier
                .size(width = 47.dp, height = 22.dp)
                .align(Alignment.BottomCenter)
                .offset(y = 11.dp),
        )
    }
}

/**
 * Two 52 dp rounded rows: an editable nickname field and a tappable birthday row. Both take their
 * displayed values from `info` only.
 */
@Composable
private fun NameAndBirthday(
    info: UserInfo,
    onTextChanged: (String) -> Unit,
    birthdayClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(
                    color = colorResource(id = R.color.color_F1F1F2),
                    shape = RoundedCornerShape(10.dp),
                ),
        ) {
            // A controlled field: its text is always `info.nickname`, so a change shows only after
            // `onTextChanged` writes it back into state.
            BasicTextField(
                value = info.nickname ?: "",
                onValueChange = onTextChanged,
                textStyle = TextStyle(
                    color = colorResource(id = R.color.color_333333),
                    fontSize = 16.sp,
                ),
                singleLine = true,
                maxLines = 1,
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier
                            .padding(start = 22.dp, end = 12.dp)
                            .fillMaxSize(),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The placeholder is drawn after the inner field in the same `Box`, so it
                        // sits on top, and it shows only while the nickname is null or blank.
                        innerTextField()
                        // 如果输入框为空，显示提示文本
                        if (info.nickname.isNullOrBlank()) {
                            Text(
                                text = "请输入昵称",
                                color = colorResource(id = R.color.color_999999),
                                fontSize = 16.sp,
                            )
                        }
                    }
                },
            )
        }
        // The whole row is the click target for the birthday picker; the text and arrow inside are
        // not clickable by themselves.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(
                    color = colorResource(id = R.color.color_F1F1F2),
                    shape = RoundedCornerShape(10.dp),
                )
                .noRippleClick { birthdayClick() },

            ) {
            Text(
                text = if (info.birthday.isNullOrBlank()) {
                    "请选择生日"
                } else {
                    // Parses the stored `yyyy-MM-dd` string to millis, then formats it again with
                    // unpadded month and day. For example, "1995-01-01" becomes "1995年1月1日".
                    TimeUtils.millis2String(
                        TimeUtils.string2Millis(info.birthday, "yyyy-MM-dd"),
                        "yyyy年M月d日",
                    )
                },
                modifier = Modifier
                    .padding(start = 22.dp)
                    .align(Alignment.CenterStart),
                color = colorResource(
                    id = if (info.birthday.isNullOrBlank()) {
                        // Grey is for the placeholder; a set birthday uses the darker text color.
                        R.color.color_999999
                    } else {
                        R.color.color_333333
                    },
                ),
                fontSize = 16.sp,
            )
            Image(
                painter = painterResource(id = R.mipmap.ic_arrow_bottom),
                contentDescription = "",
                modifier = Modifier
                    .padding(end = 22.dp)
                    .align(Alignment.CenterEnd),
            )
        }
    }
}

/**
 * Bold label plus a row of two buttons. A button is highlighted only when `gender` equals its
 * value, so `UNKNOW` highlights neither.
 */
@Composable
private fun GenderChoose(
    gender: UserInfo.Gender,
    onGenderChoose: (UserInfo.Gender) -> Unit,
) {
    Column {
        val family = FontFamily(
            Font(R.font.shuheiti),
        )
        Text(
            text = "性别",
            color = colorResource(id = R.color.color_333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = family,
        )
        SpacerV(20.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            GenderButton(UserInfo.Gender.MALE, gender == UserInfo.Gender.MALE) {
                onGenderChoose(UserInfo.Gender.MALE)
            }
            GenderButton(UserInfo.Gender.FEMALE, gender == UserInfo.Gender.FEMALE) {
                onGenderChoose(UserInfo.Gender.FEMALE)
            }
        }
    }
}

/**
 * Single gender option. It must be called inside a `Row` because it uses `weight`, and the two
 * buttons therefore share the width equally.
 */
@Composable
private fun RowScope.GenderButton(
    gender: UserInfo.Gender,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // A selected button is black with white text; an unselected one is light grey with grey text.
    Box(
        modifier = Modifier
            .weight(1f)
            .height(38.dp)
            .background(
                color = colorResource(
                    id = if (isSelected) R.color.color_000000 else R.color.color_F1F1F2,
                ),
                shape = RoundedCornerShape(8.dp),
            )
            .noRippleClick(click = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = if (gender == UserInfo.Gender.MALE) "男生" else "女生",
                color = colorResource(
                    id = if (isSelected) R.color.color_FFFFFF else R.color.color_555555,
                ),
                fontSize = 14.sp,
            )
            SpacerH(4.dp)
            Image(
                painter = painterResource(
                    id = if (gender == UserInfo.Gender.MALE) {
                        R.mipmap.ic_profile_male
                    } else {
                        R.mipmap.ic_profile_female
                    },
                ),
                contentDescription = "",
                modifier = Modifier
                    .size(16.dp),
            )
        }
    }
}

/**
 * Preview with only a nickname set, so the avatar, birthday and gender show their default or empty
 * states.
 */
@Preview
@Composable
private fun ProfileGuideScreenPreview() {
    val info = UserInfo(nickname = "demo_user")
    ProfileGuideScreen(
        info = info,
        onChooseImg = {},
        onTextChanged = {},
        onBirthdayClick = {},
        onGenderChoose = {},
        onComplete = {},
    )
}
