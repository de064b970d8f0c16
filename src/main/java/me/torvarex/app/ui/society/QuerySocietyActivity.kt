package me.torvarex.app.ui.society

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RefreshSocietyListEvent
import me.torvarex.app.ui.base.BaseMvvmActivity
import me.torvarex.app.ui.society.square.SocietySquareViewModel

/**
 * Hilt needs this entry point to supply the view model from viewModels().
 */
@AndroidEntryPoint
class QuerySocietyActivity : BaseMvvmActivity<SocietySquareViewModel>() {

    /**
     * This instance is scoped to this activity, so it is a separate instance from any other screen
     * using this view model type.
     */
    override val mViewModel: SocietySquareViewModel by viewModels()

    override fun initContentView() {
        setContent {
            QuerySocietyScreen(
                onBackNavClick = { finish() },
                onQuerySuccess = { societyId, coverImg ->
                    // 入群成功后通知社群列表刷新，再关闭页面
                    AppBus.postOneShot(RefreshSocietyListEvent(
                        societyId = societyId,
                        coverImg = coverImg,
                        refreshChatRoom = true,
                    ))
                    finish()
                }
            )
        }
    }
}
