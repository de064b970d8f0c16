/*
 * An image string with its width and height; every field is nullable and defaults to null.
 */
package me.torvarex.app.network.entity

data class AiChatGenImageBean(
    val height: Int? = null,
    val image: String? = null,
    val width: Int? = null
)
