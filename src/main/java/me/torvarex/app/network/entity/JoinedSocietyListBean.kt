package me.torvarex.app.network.entity

/**
 * 分页查询我加入的社团列表 - 响应（list[] 使用完整 SocietyDetailBean）
 */
data class JoinedSocietyListBean(
    val list: List<SocietyDetailBean>? = listOf(),
    val total: Int? = 0
)
