/*
 * Hosts a WebFragment declared in the layout and drives it from the intent extras "title", "url"
 * and "showTitleBar". initData reads the extras into fields, initContentView sets the binding
 * root, and initView uses those fields, so initData must run first. initView finds the fragment,
 * loads the URL if it is not blank, and wires both back paths so web history is walked back before
 * the activity closes. startObserve shows a success dialog through the injected helper for each
 * one-shot RewardEvent received while at least STARTED.
 */
package me.torvarex.app.ui.web

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.bus.observeEventCore
import me.torvarex.app.databinding.ActivityWebBinding
import me.torvarex.app.utils.PublishSuccessHelper

@AndroidEntryPoint
class WebActivity : Hilt_WebActivity() {
    @Inject
    lateinit var publishSuccessHelper: PublishSuccessHelper

    /**
     * These fields stay null until initData runs; after it, title and url are "" when the extra is
     * absent and showTitleBar defaults to false.
     */
    private var showTitleBar: Boolean? = null
    private var title: String? = null
    private var url: String? = null

    private var webFragment: WebFragment? = null

    private val mBinding by lazy { ActivityWebBinding.inflate(layoutInflater) }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        title = intent.getStringExtra("title") ?: ""
        url = intent.getStringExtra("url") ?: ""
        showTitleBar = intent.getBooleanExtra("showTitleBar", false)
    }

    override fun initContentView() {
        setContentView(mBinding.root)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (showTitleBar == true) {
            mBinding.titleBar.visibility = View.VISIBLE
            mBinding.titleBar.title = title ?: ""
        }

        // The layout must contain a WebFragment under this id, because the unchecked cast throws
        // if the lookup returns null.
        webFragment =
            supportFragmentManager.findFragmentById(R.id.webFragment) as WebFragment
        url?.let {
            if (it.isNotBlank())
                webFragment?.loadUrl(it)
        }

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // back() is false when there is no history left. The callback disables itself
                // before re-dispatching, so the press falls through to the default handling
                // instead of looping back into this callback.
                if (webFragment?.agentWeb?.back() == false) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        // The title bar button mirrors the system back logic but finishes the activity directly.
        mBinding.titleBar.setOnBackClickListener {
            if (webFragment?.agentWeb?.back() == false) finish()
        }
    }

    override fun startObserve() {
        super.startObserve()
        observeEventCore(
            RewardEvent::class.java,
            null,
            mode = AppBus.EventMode.ONE_SHOT,
            minState = Lifecycle.State.STARTED
        ) { event ->
            publishSuccessHelper.showSuccessDialog(event)
        }
    }
}
