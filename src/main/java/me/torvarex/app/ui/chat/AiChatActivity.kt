/*
 * Shows the AI chat screen in Compose, handing it the Hilt-injected helper; the view model is
 * created lazily by viewModels() on first access.
 */
package me.torvarex.app.ui.chat

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.torvarex.app.utils.PublishSuccessHelper

@AndroidEntryPoint
class AiChatActivity : Hilt_AiChatActivity<AiChatViewModel>() {

    /**
     * Because this is lateinit, reading it before Hilt injects it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var publishSuccessHelper: PublishSuccessHelper

    override val mViewModel: AiChatViewModel by viewModels()

    override fun initContentView() {
        setContent {
            AiChatScreen(publishSuccessHelper)
        }
    }
}
