/*
 * Holds one immutable snapshot of the gallery screen's state: the picked media, the album list and
 * current choice, the type filters, and one paging flow per filter.
 */
package me.torvarex.app.gallery

import androidx.paging.PagingData
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.flow.Flow
import me.torvarex.app.gallery.bean.Album
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaTypeFilter
import me.torvarex.app.gallery.bean.PreviewDataSource

/**
 * Every field has a default, so GalleryState() is the empty starting state; changes are made with
 * copy(), and the persistent collections let each copy share the data it leaves unchanged.
 */
data class GalleryState (
    val selectedMedias: PersistentList<LocalMedia> = persistentListOf(),
    val albumShow: Boolean = false,
    val selectedAlbum: Album? = null,
    val albumList: PersistentList<Album> = persistentListOf(),
    val availableFilters: PersistentList<MediaTypeFilter> = persistentListOf(),
    val mediaPagingFlows: PersistentMap<MediaTypeFilter, Flow<PagingData<LocalMedia>>> = persistentMapOf(),
    val extraMediaList: PersistentList<LocalMedia> = persistentListOf(),
    val previewDataSource: PreviewDataSource? = null,
    val showBar: Boolean = true,
)
