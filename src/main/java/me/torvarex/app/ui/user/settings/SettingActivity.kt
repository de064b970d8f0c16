/*
 * Hosts the settings screen: a Hilt entry-point activity that gets a UserCenterViewModel through
 * viewModels() and passes it to SettingsScreen as its Compose content.
 */
package me.torvarex.app.ui.user.settings

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.ui.user.UserCenterViewModel

@AndroidEntryPoint
class SettingActivity : Hilt_SettingActivity<UserCenterViewModel>() {

    override val mViewModel: UserCenterViewModel by viewModels()

    override fun initContentView() {
        setContent {
            SettingsScreen(mViewModel)
        }
    }
}
