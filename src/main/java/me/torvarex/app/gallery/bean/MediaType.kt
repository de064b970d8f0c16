package me.torvarex.app.gallery.bean

/**
 * The kind of a gallery item.
 */
enum class MediaType {
    IMG,
    VIDEO
}
