/*
 * Parses a config response's JSON text into home ad entries and publishes them as the banner list.
 */
package me.torvarex.app.ui.home

import com.blankj.utilcode.util.GsonUtils

import me.torvarex.app.network.entity.ConfigBean
import me.torvarex.app.network.entity.HomeAdBean

/**
 * 请求 config 成功：解析 sysContent 为 HomeAdBean 列表并写入广告位 Flow。
 */
internal fun HomeViewModel.applyAdBannerConfig(bean: ConfigBean) {
    // A null sysContent leaves the banner list unchanged.
    val sysContent = bean.sysContent ?: return
    val list = GsonUtils.fromJson<MutableList<HomeAdBean>>(
        sysContent,
        GsonUtils.getListType(HomeAdBean::class.java),
    )
    homeAdBannerData.value = list!!
}
