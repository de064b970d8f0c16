/*
 * Shows a URL in the WebFragment declared in the layout, driven by the "title" and "url" intent
 * extras. initData reads the extras. initView shows the title bar only for a non-empty title,
 * loads a non-blank URL, and makes both system back and the title-bar back step back through web
 * history first. With no history left, system back hands off to default handling, while the
 * title-bar button finishes the activity.
 */
package me.torvarex.app.ui.web

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import me.torvarex.app.R
import me.torvarex.app.databinding.ActivityWebBinding
import me.torvarex.app.ui.base.BaseActivity

/** 具有透明背景色的 WEB 页面 */
class TransparentWebActivity : BaseActivity() {

    /**
     * Lazy, so inflation happens on first access in initContentView.
     */
    private val mBinding: ActivityWebBinding by lazy {
        ActivityWebBinding.inflate(
            layoutInflater
        )
    }

    private var title: String? = null
    private var url: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        title = intent.getStringExtra("title") ?: ""
        url = intent.getStringExtra("url") ?: ""
    }

    override fun initContentView() {
        setContentView(mBinding.root)
    }

    private var webFragment: WebFragment? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // An empty or missing title leaves the title bar at its layout visibility.
        if ((intent.getStringExtra("title") ?: "").isNotEmpty()) {
            mBinding.titleBar.isVisible = true
            mBinding.titleBar.title = (intent.getStringExtra("title") ?: "")
        }
        webFragment =
            (supportFragmentManager.findFragmentById(R.id.webFragment)) as WebFragment
        url?.takeIf { it.isNotBlank() }?.let { webFragment?.loadUrl(it) }
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // If webFragment or agentWeb is null, the press is consumed with no effect.
                webFragment?.let {
                    it.agentWeb?.let { webView ->
                        if (!webView.back()) {
                            // Disabling first stops the re-dispatched press from re-entering this
                            // callback. It stays disabled, so later presses go straight to default
                            // handling.
                            this.isEnabled = false
                            onBackPressedDispatcher.onBackPressed()
                        }
                    }
                }
            }
        })

        mBinding.titleBar.setOnBackClickListener {
            // Same history-first rule as system back, but finishing directly instead of
            // re-dispatching.
            webFragment?.let {
                it.agentWeb?.let { webView ->
                    if (!webView.back()) {
                        finish()
                    }
                }
            }
        }
    }
}
