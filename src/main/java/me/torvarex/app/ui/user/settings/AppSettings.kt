/*
 * Fixed list of settings entries, each pairing a mipmap icon resource id with its display title;
 * values() returns them in declaration order.
 */
package me.torvarex.app.ui.user.settings

import me.torvarex.app.R

enum class AppSettings(val icon: Int, val title: String) {
    ADDRESS(R.mipmap.ic_address_manager, "地址管理"),
    AUTH(R.mipmap.ic_auth, "实名认证"),
    ABOUT(R.mipmap.ic_about, "关于领地"),
    PROTOCOL(R.mipmap.ic_protocol, "用户协议"),
    PRIVACY(R.mipmap.ic_privacy, "隐私政策"),
    CLEAR(R.mipmap.ic_cache_clear, "清理缓存"),
    CUSTOMER_SERVICE(R.mipmap.ic_customer_service, "联系客服"),
}
