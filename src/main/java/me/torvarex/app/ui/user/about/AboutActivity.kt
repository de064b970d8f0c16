/*
 * Sets AboutScreen as the activity's entire Compose content, with no view model of its own.
 */
package me.torvarex.app.ui.user.about

import androidx.activity.compose.setContent
import me.torvarex.app.ui.base.BaseActivity

/**
 * 关于我们
 */
class AboutActivity : BaseActivity() {

    override fun initContentView() {
        setContent {
            AboutScreen()
        }
    }
}
