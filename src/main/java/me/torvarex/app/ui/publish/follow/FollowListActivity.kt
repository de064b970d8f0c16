/*
 * Hosts FollowListScreen in a Hilt-injected activity and returns the picked user to the caller as
 * an activity result. Picking a user sets RESULT_OK with that user's key and nickname, then
 * finishes. Pressing back finishes without setting a result.
 */
package me.torvarex.app.ui.publish.follow

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.ui.publish.PublishViewModel

/**
 * Activity version for picking a followed user via activity result
 */
@AndroidEntryPoint
class FollowListActivity : Hilt_FollowListActivity<PublishViewModel>() {

    override val mViewModel: PublishViewModel by viewModels()

    override fun initContentView() {
        setContent {
            FollowListScreen(
                viewModel = mViewModel,
                onBackClick = { finish() },
                onSelected = { userKey, nickName ->
                    setResult(RESULT_OK, Intent().apply {
                        // Callers must read the result under these exact extra keys, "userKey" and
                        // "nickName".
                        putExtra("userKey", userKey)
                        putExtra("nickName", nickName)
                    })
                    finish()
                }
            )
        }
    }
}
