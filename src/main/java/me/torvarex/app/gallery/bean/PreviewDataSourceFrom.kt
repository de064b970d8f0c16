package me.torvarex.app.gallery.bean

/**
 * The list a [PreviewDataSource] was taken from.
 */
enum class PreviewDataSourceFrom {
    /** The grid: extra medias followed by the loaded album items */
    ALL,
    /** The current selection */
    SELECTED,
}
