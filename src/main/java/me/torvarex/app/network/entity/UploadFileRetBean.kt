package me.torvarex.app.network.entity

/**
 * @description: 上传返回
 */
data class UploadFileRetBean(
    val url: String? = null,
    val relativePath: String? = null,
    val size: Int? =0,
    val width: Int? = 0,
    val height: Int? = 0,
    val duration: Long? =0
)
