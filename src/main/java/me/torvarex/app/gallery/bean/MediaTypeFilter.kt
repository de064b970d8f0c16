package me.torvarex.app.gallery.bean

/**
 * The tabs above the media grid. [displayName] is the tab label; the declaration order is the tab
 * order.
 */
enum class MediaTypeFilter(val displayName: String) {
    /** Images and videos together */
    ALL("全部"),
    IMAGE("图片"),
    VIDEO("视频"),
}
