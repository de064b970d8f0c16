package me.torvarex.app.gallery

import me.torvarex.app.gallery.bean.Album
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.PreviewDataSource

/**
 * Bundles the gallery screen's event callbacks into one value; every handler defaults to a no-op,
 * so callers set only the events they need.
 */
data class GalleryActions(
    val onAlbumClick: () -> Unit = {},
    val onClose: () -> Unit = {},
    val onAlbumSelected: (Album) -> Unit = {},
    val onAlbumDismiss: () -> Unit = {},
    val onMediaSelected: (LocalMedia) -> Unit = {},
    val onPreviewClick: (PreviewDataSource) -> Unit = {},
    val onConfirm: () -> Unit = {},
    val onClosePreview: () -> Unit = {},
    val onCaptureClick: () -> Unit = {}
)
