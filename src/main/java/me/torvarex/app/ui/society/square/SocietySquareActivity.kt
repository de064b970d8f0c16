/*
 * Hosts the society square Compose screen. It passes the society id and cover image from the
 * launch intent to the view model, and hands each reward event to the publish-success helper.
 */
package me.torvarex.app.ui.society.square

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.bus.observeEventCore
import me.torvarex.app.utils.PublishSuccessHelper

@AndroidEntryPoint
class SocietySquareActivity : Hilt_SocietySquareActivity<SocietySquareViewModel>() {
    /**
     * The view model is created lazily, scoped to this activity, and kept across configuration
     * changes.
     */
    override val mViewModel: SocietySquareViewModel by viewModels()

    /**
     * Hilt fills this in; reading it before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var publishSuccessHelper: PublishSuccessHelper

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Missing extras become empty strings, so the view model always gets non-null values.
        val societyId = intent.getStringExtra("societyId") ?: ""
        val coverImageUrl = intent.getStringExtra("coverImageUrl") ?: ""
        mViewModel.updateSelectedSociety(societyId,coverImageUrl)
    }

    override fun initContentView() {
        setContent {
            SocietySquareScreen()
        }
    }

    /**
     * Reward events are observed only while the activity is at least STARTED.
     */
    override fun startObserve() {
        super.startObserve()
        // 奖励事件 → 弹出发布成功对话框
        observeEventCore(
            RewardEvent::class.java,
            null,
            AppBus.EventMode.ONE_SHOT,
            Lifecycle.State.STARTED
        ) { e ->
            publishSuccessHelper.showSuccessDialog(e)
        }
    }
}
