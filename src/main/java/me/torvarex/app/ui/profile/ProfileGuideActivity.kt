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

@AndroidEntryPoint
class ProfileGuideActivity : BaseVBActivity<EditProfileViewModel>() {

    override val mViewModel: EditProfileViewModel by viewModels()

    override fun initContentView() {
        setContent {
            val state by mViewModel.profileState.collectAsState()
            val keyboardController = LocalSoftwareKeyboardController.current
            val userInfo = state.userInfo

            val onUpdateAvatar = {
                Gallery.create(this).needCrop(true).single().forResult { list ->
                    launch {
                        showLoading("加载中...")
                        val bean = mViewModel.uploadAvatar(list.firstOrNull())
                        // A null result leaves the avatar unchanged. A null url is stored as an
                        // empty string.
                        if (bean != null) {
                            mViewModel.profileState.update {
                                it.copy(userInfo = state.userInfo?.copy(avatar = bean.url ?: ""))
                            }
                        }
                        // Runs whether or not the upload returned a result, so the loading
                        // indicator never stays up after the upload finishes.
                        dismissLoading()
                    }
                }
            }

            val onNicknameChange = { nickname: String ->
                if (nickname.length <= 24) {
                    mViewModel.profileState.update {
                        // An empty nickname is stored as null, so onSave's blank check rejects it
                        // and shows the nickname toast.
                        it.copy(userInfo = state.userInfo?.copy(nickname = nickname.ifEmpty { null }))
                    }
                }
            }

            val onSelectBirthday = {
                keyboardController?.hide()
                val blank = state.userInfo?.birthday.isNullOrBlank()
                // Fall back to a default date when no birthday is set yet
                val birthday = if (!blank) {
                    state.userInfo?.birthday ?: ""
                } else {
                    "1995-01-01"
                }
                BirthdayChooseDialog(this, birthday) { date ->
                    mViewModel.profileState.update {
                        it.copy(userInfo = state.userInfo?.copy(birthday = date.ifEmpty { null }))
                    }
                }.showPopupWindow()
            }

            val onSelectGender = { g: UserInfo.Gender ->
                mViewModel.profileState.update {
                    it.copy(userInfo = state.userInfo?.copy(gender = g.genderType))
                }
            }

            val onSave = {
                val info = state.userInfo
                if (!info?.nickname.isNullOrBlank()) {
                    mViewModel.updateUserInfo(true)
                } else {
                    singleToast("请输入昵称")
                }
            }

            ProfileGuideScreen(
                userInfo = userInfo ?: UserInfo(),
                onUpdateAvatar = onUpdateAvatar,
                onNicknameChange = onNicknameChange,
                onSelectBirthday = onSelectBirthday,
                onSelectGender = onSelectGender,
                onSave = onSave
            )
        }
    }

    override fun startObserve() {
        super.startObserve()
        launch {
            mViewModel.msgEvent.collect {
                if (it.code == 200) {
                    // Persists the locally edited profile only after the server answers with code
                    // 200. Other codes leave the user on this screen.
                    KVUtils.saveUserInfo(mViewModel.profileState.value.userInfo)
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from home cannot
                    // return to this guide screen.
                    NavTask(MainNav::class.java).context(this@ProfileGuideActivity).flags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    ).create().home()
                    finish()
                }
            }
        }
    }

}
