/*
 * Shows UserCenterScreen as this activity's Compose content, with the view model created lazily by
 * viewModels and handed to the base class through mViewModel.
 */
package me.torvarex.app.ui.user

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint

/**
 * 个人中心
 */
@AndroidEntryPoint
class UserCenterActivity : Hilt_UserCenterActivity<UserCenterViewModel>() {
    override val mViewModel by viewModels<UserCenterViewModel>()


    override fun initContentView() {
        setContent {
            UserCenterScreen()
        }
    }
}
