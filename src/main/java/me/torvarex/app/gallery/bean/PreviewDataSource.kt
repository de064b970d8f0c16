package me.torvarex.app.gallery.bean

import kotlinx.collections.immutable.PersistentList

/**
 * What the preview pager shows: [list] in order, opened at [initialIndex], and which list it was
 * taken from.
 */
data class PreviewDataSource(
    val list: PersistentList<LocalMedia>,
    val initialIndex: Int,
    val from: PreviewDataSourceFrom,
)
