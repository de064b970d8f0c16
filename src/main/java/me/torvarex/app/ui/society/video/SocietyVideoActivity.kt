package me.torvarex.app.ui.society.video

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint

/**
 * 视频流页面
 */
@AndroidEntryPoint
class SocietyVideoActivity : Hilt_SocietyVideoActivity<SocietyVideoViewModel>() {

    override val mViewModel: SocietyVideoViewModel by viewModels()

    /**
     * Kept so a refresh reloads the same feed as the first load.
     */
    private var code = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A missing "code" extra becomes an empty string, and the feed is still fetched with it.
        code = intent.getStringExtra("code") ?: ""
        mViewModel.fetchVideoFeedData(code)
    }

    override fun initContentView() {
        setContent {
            SocietyVideoScreen(
                onRefresh = {
                    mViewModel.fetchVideoFeedData(code)
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 清理播放器池，释放所有资源
        AliPlayerPool.clear()
    }

    override fun isStatusBarLight(): Boolean {
        return false
    }
}
