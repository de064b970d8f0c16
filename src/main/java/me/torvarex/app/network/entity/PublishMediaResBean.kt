package me.torvarex.app.network.entity

/**
 * Only coverImage and duration have defaults; width, height and path must always be passed, even
 * as null.
 */
data class PublishMediaResBean(
    val width: Int?,
    val height: Int?,
    val path: String?,
    val coverImage: String? = null,
    val duration: Long? = null
)
