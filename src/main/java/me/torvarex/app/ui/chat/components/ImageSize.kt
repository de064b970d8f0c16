package me.torvarex.app.ui.chat.components

/**
 * Width and height of an image in an HTML answer, in the px the HTML gives.
 */
data class ImageSize(
    val width: Int,
    val height: Int,
)
