/*
 * Holds content text, type and id as non-null strings that default to empty.
 */
package me.torvarex.app.network.entity

data class PublishFormatContentBean(
    val content: String = "",
    val type: String = "",
    val contentId: String = ""
)
