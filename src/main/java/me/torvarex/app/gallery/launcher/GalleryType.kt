package me.torvarex.app.gallery.launcher

/**
 * 可选择的媒体类型
 *
 * @see GalleryOptions.type
 */
enum class GalleryType {
    /** 只选择图片 */
    Image,
    /** 只选择视频 */
    Video,
    /** 同时允许选择图片和视频 */
    Both,
}
