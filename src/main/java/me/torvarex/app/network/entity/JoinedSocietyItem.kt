package me.torvarex.app.network.entity

/**
 * 分页查询我加入的社团列表 - 响应 → list[]
 */
data class JoinedSocietyItem(
    val societyId: String? = "",
    val societyName: String? = "",
    val coverImage: String? = "",
    val societyCode: String? = "",
    val isTemp: Boolean? = false
)
