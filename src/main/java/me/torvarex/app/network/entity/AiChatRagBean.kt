/*
 * An answer text and its type, both nullable and null when absent.
 */
package me.torvarex.app.network.entity

data class AiChatRagBean(
    val answer: String? = null,
    val type: String? = null
)
