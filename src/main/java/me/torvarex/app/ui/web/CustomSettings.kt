/*
 * Extends AgentWeb's default web settings. After the superclass configures the WebView, this code
 * turns zoom off, fits the page to the screen width, sets a minimum font size of 10 and appends a
 * fixed app suffix to the default user agent.
 */
package me.torvarex.app.ui.web

import android.webkit.WebSettings
import android.webkit.WebView
import com.just.agentweb.AgentWebSettingsImpl
import com.just.agentweb.IAgentWebSettings

class CustomSettings : AgentWebSettingsImpl() {
    override fun toSetting(view: WebView?): IAgentWebSettings<*> {
        // Overrides are applied after super.toSetting so they sit on top of its defaults.
        val setting = super.toSetting(view)
        setting.webSettings.let {
            it.setSupportZoom(false) // 禁用页面拖动缩放
            it.useWideViewPort = true
            it.loadWithOverviewMode = true // 设置页面自适应为屏幕宽
            it.minimumFontSize = 10
            it.userAgentString = WebSettings.getDefaultUserAgent(view?.context) +
                "/LD-ANDROID-2.2.0-release-2026-01-19 17:48:50"
        }
        return setting
    }
}
