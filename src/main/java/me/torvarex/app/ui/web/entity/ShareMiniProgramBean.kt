package me.torvarex.app.ui.web.entity

/* 分享小程序传的信息 */
data class ShareMiniProgramBean(
    val userName: String = "", // 原始ID
    val path: String = "", // 小程序页面的路径
    val webpageUrl: String = "", // 低版本微信的网页链接
    val miniProgramType: Int = 0, // 小程序版本
    val coverUrl: String = "", // 封面图
    val base64: String = "", //封面要用base64编码传
    val title: String = "", // 小程序标题
    val description: String = "" // 小程序描述
)
