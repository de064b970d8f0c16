package me.torvarex.app.network.entity

/**
 * 分页查询我加入的社团列表 - 响应
 */
data class JoinedSocietyBean(
    val list: List<JoinedSocietyItem>? = listOf(),
    val total: Int? = 0
)
