/*
 * Shows the current user's avatar full width above two tappable rows: one picks and crops a new
 * image, and one saves the avatar to the device album. Avatar data comes from the view model's
 * profileState flow, which the screen collects so it redraws on each change. A successful upload
 * writes the new URL into profileState before asking the view model to update the user info.
 * Message events with code 200 are observed in startObserve, which then persists the state's
 * userInfo and broadcasts an update event, so the upload flow depends on that observer being
 * active.
 */
package me.torvarex.app.ui.profile

import android.graphics.Bitmap
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.SingletonImageLoader
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.toBitmap
import com.blankj.utilcode.util.ImageUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.UpdateUserInfoEvent
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.ui.common.components.defaultAvatarPlaceHolder
import me.torvarex.app.utils.KVUtils

@AndroidEntryPoint
class AvatarEditActivity : Hilt_AvatarEditActivity<EditProfileViewModel>() {
    /**
     * Resolved lazily through the activity's view model store, so the same instance survives
     * configuration changes and is shared by the UI, the upload flow and the observer.
     */
    override val mViewModel by viewModels<EditProfileViewModel>()

    override fun initContentView() {
        setContent {
            // collectAsState turns the flow into Compose state, so any update to profileState,
            // including the avatar copy made after an upload, recomposes the image.
            val state = mViewModel.profileState.collectAsState()
            AppScreen(
                title = "",
                onBackClick = { finish() },
            ) {
                Column(
                    modifier = Modifier
                        .padding(it)
                        .fillMaxSize()
                ) {
                    // When avatar is null or loading fails, the error painter shows the
                    // placeholder chosen by gender, so the screen never shows an empty box.
                    AsyncImage(
                        model = state.value.userInfo?.avatar,
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f),
                        error = defaultAvatarPlaceHolder(state.value.userInfo?.gender)
                    )
                    SpacerV(24.dp)
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                            .background(colorResource(R.color.color_FFFFFF), RoundedCornerShape(16.dp))
                            .padding(horizontal = 12.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(64.dp)
                                .noRippleClick {
                                    openGallery()
                                },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text(
                                text = "更换头像",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                color = colorResource(R.color.color_000000)
                            )
                            Image(
                                painter = painterResource(R.mipmap.ic_profile_gallery),
                                contentDescription = "",
                                modifier = Modifier.size(24.dp)
                            )
                        }
                        HorizontalDivider(
                            modifier = Modifier.fillMaxWidth(),
                            thickness = 0.5.dp,
                            color = colorResource(R.color.common_background)
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(64.dp)
                                .noRippleClick {
                                    // state.value is read when the tap happens, not when the
                                    // lambda is built, so a newly uploaded avatar is the one that
                                    // gets saved.
                                    saveAvatarToAlbum(state.value.userInfo)
                                },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text(
                                text = "保存头像",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                color = colorResource(R.color.color_000000)
                            )
                            Image(
                                painter = painterResource(R.mipmap.ic_profile_download),
                                contentDescription = "",
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }
            }
        }
    }

    private fun saveAvatarToAlbum(userInfo: UserInfo?) {
        // Without an avatar URL, save the default avatar resource for the user's gender
        val model = if (userInfo?.avatar.isNullOrBlank()) {
            userInfo?.gender?.defaultAvatar ?: R.mipmap.ic_default_avatar_unknow
        } else {
            userInfo?.avatar
        }
        // Loading and writing the file run on the IO dispatcher so disk and network work stay off
        // the main thread.
        launch(context = Dispatchers.IO) {
            try {
                val request = ImageRequest.Builder(this@AvatarEditActivity)
                    .data(model)
                    .build()
                val loader = SingletonImageLoader.get(this@AvatarEditActivity)
                // The same singleton loader serves the AsyncImage above, so a URL already shown
                // may come from its cache instead of the network.
                val image = loader.execute(request).image
                // A failed load leaves image null, and the safe call passes a null bitmap on. The
                // code treats only a null result from save2Album as failure.
                val saveResult = ImageUtils.save2Album(
                    image?.toBitmap(), "领地", Bitmap.CompressFormat.PNG, true
                )
                if (saveResult != null) {
                    singleToast("保存成功")
                } else {
                    singleToast("保存失败")
                }
            } catch (e: Throwable) {
                singleToast("保存失败")
            }
        }
    }

    private fun openGallery() {
        Gallery.create(this@AvatarEditActivity)
            .needCrop(true)
            .forResult {
                launch {
                    showLoading(getString(R.string.common_dialog_default_message))
                    // An empty selection hands null to uploadAvatar. A null return is the only
                    // failure case checked here.
                    val bean = mViewModel.uploadAvatar(it.firstOrNull())
                    if (bean != null) {
                        // If userInfo is null, userInfo?.copy stays null, so the new URL is
                        // dropped and only the upload itself took effect.
                        mViewModel.profileState.update { state ->
                            state.copy(
                                userInfo = state.userInfo?.copy(
                                    avatar = bean.url
                                )
                            )
                        }
                        // The state update comes first, so the userInfo saved when the code-200
                        // event arrives already holds the new avatar URL.
                        mViewModel.updateUserInfo()
                    } else {
                        // The loading dialog is closed here only on failure. On the success path
                        // it is left for other handlers to dismiss.
                        dismissLoading()
                        singleToast("更新头像失败")
                    }
                }
            }
    }

    /**
     * Calls super first so the base observers stay registered before this collector is added.
     */
    override fun startObserve() {
        super.startObserve()
        launch {
            mViewModel.msgEvent.collect {
                // Only code 200 is acted on. Other codes pass through with no local effect.
                if (it.code == 200) {
                    // Reads profileState at event time and stores it locally before broadcasting,
                    // so listeners of UpdateUserInfoEvent can read the stored user info.
                    KVUtils.saveUserInfo(mViewModel.profileState.value.userInfo)
                    AppBus.postOneShot(UpdateUserInfoEvent())
                    singleToast(R.string.profile_upgrade_success)
                }
            }
        }
    }
}
