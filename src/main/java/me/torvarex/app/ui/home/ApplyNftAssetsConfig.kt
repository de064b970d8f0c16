package me.torvarex.app.ui.home

import com.blankj.utilcode.util.JsonUtils

import me.torvarex.app.network.entity.ConfigBean
import me.torvarex.app.utils.KVUtils

/**
 * 请求 NFT 配置成功：从 config 的 sysContent 解析 goodsCode 并存入 KV。
 */
internal fun applyNftAssetsConfig(bean: ConfigBean) {
    // Without sysContent the stored NFT code is left unchanged.
    val sysContent = bean.sysContent ?: return
    val code = JsonUtils.getString(sysContent, "goodsCode", "")
    KVUtils.putString("user_assets_nft_code", code!!)
}
