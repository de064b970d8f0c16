package me.torvarex.app.network.entity

/**
 * Only relativePath, coverImage and duration have defaults; width, height and path must always be
 * passed, even as null.
 */
data class PublishMediaResBean(
    val width: Int?,
    val height: Int?,
    val path: String?,
    val relativePath: String? = null,
    val coverImage: String? = null,
    val duration: Long? = null
)
