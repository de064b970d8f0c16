package me.torvarex.app.ui.society

import androidx.activity.compose.setContent
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.base.BaseActivity

class CreateSocietyActivity : BaseActivity() {

    override fun initContentView() {
        setContent {
            // The back button closes this activity. The rule preview opens the form page in a web
            // view with its title shown.
            CreateSocietyScreen(
                onBackNavClick = { finish() },
                onRulePreviewClick = {
                    // 打开创建社群表单页
                    NavTask(WebNav::class.java).context(this@CreateSocietyActivity).create()
                        .web(CREATE_URL, showTitle = true)
                }
            )
        }
    }

    /**
     * The form address is a compile-time constant used only by this activity.
     */
    private companion object {
        @Deprecated("待接入 AppConfig")
        const val CREATE_URL = "https://forms.example/share/base/form/create-community"
    }
}
