package me.torvarex.app.network.entity

/**
 * 查询广告列表 - 响应
 */
data class HomeAdBean(
    val icon: String? = "",
    val name: String? = "",
    val routeName: String? = "",
    val routeParameter: String? = null,
    val sort: Int? = 0
)
