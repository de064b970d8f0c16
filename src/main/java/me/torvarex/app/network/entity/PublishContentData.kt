/*
 * Holds a content id, type and text, all nullable and null by default.
 */
package me.torvarex.app.network.entity

data class PublishContentData(
    val contentId: String? = null,
    val type: String? = null,
    val content: String? = null
)
