/*
 * Holds the gallery screen's state in one state flow and changes it only through copy-based
 * updates. Loading albums selects the first album. A collector started at construction reacts to
 * each change of selected album by rebuilding that album's filter list and one cached paging flow
 * per filter. Selection toggles media by uri, enforcing a count limit and a rule against mixing
 * images and videos. Chosen media can then be copied into the app cache and larger images
 * compressed, both in parallel on the IO dispatcher, and any item that is skipped or fails is
 * returned unchanged.
 */
package me.torvarex.app.gallery.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import dagger.hilt.android.lifecycle.HiltViewModel
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.gallery.GalleryState
import me.torvarex.app.gallery.bean.Album
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.compress.MvFileConstraint
import me.torvarex.app.gallery.launcher.GalleryType
import me.torvarex.app.gallery.repository.GalleryRepository
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.utils.CacheUtils

@HiltViewModel
class GalleryViewModel @Inject constructor(
    private val repository: GalleryRepository
): BaseViewModel() {

    //相册状态
    val galleryStateFlow = MutableStateFlow(GalleryState())

    /**
     * Tracks the running filter rebuild so that a newer album selection can cancel it; otherwise a
     * slow query for an earlier album could finish last and overwrite the newer album's filters.
     */
    private var filtersJob: Job? = null

    init {
        // 订阅 selectedAlbum 的变化
        galleryStateFlow
            .map { it.selectedAlbum }
            .distinctUntilChanged() // 确保只有当 Album 对象切换时才执行
            .onEach { album ->
                updateFiltersAndPaging(album) // 重新计算筛选器和分页 Flow
            }.launchIn(viewModelScope) // 在 ViewModelScope 中运行
    }

    fun addExtraLocalMedia(localMedia: LocalMedia){
        // Inserts at index 0, so the newest extra item comes first; the persistent list returns a
        // new list and leaves the previous state value untouched.
        galleryStateFlow.update { it.copy(extraMediaList = it.extraMediaList.add(0, localMedia)) }
    }


    /**
     * Toggles an item: a uri match removes it, otherwise the checks below run in order and only
     * the first that applies shows its tip. A full selection therefore reports the limit even when
     * the type would also clash. With one video selected and a limit of 9, tapping an image shows
     * the mixing tip and tapping another video shows the one-video tip.
     */
    fun updateSelectedMedia(localMedia: LocalMedia, maxSelection: Int, needTips: Boolean = true){
        val source = galleryStateFlow.value.selectedMedias

        val existedMedia = source.find { selectedMedia -> selectedMedia.uri == localMedia.uri }

        if (existedMedia != null) {
            galleryStateFlow.update { it.copy(selectedMedias = source.remove(localMedia)) }
            return
        }

        val isMaxSelection = source.size >= maxSelection
        val selectedVideo = source.firstOrNull { it.isVideo() }
        val selectedImage = source.firstOrNull { it.isImage() }

        // Wraps the toast so callers can apply the same rules silently by passing needTips false;
        // a rejected item is then simply not added.
        val tips: (String)-> Unit = { msg : String ->
            if(needTips) singleToast(msg)
        }

        when{
            isMaxSelection -> tips.invoke("已达到最大选择数")
            selectedVideo != null && localMedia.isImage() -> tips.invoke("视频和照片不能同时选择")
            selectedImage != null && localMedia.isVideo() -> tips.invoke("视频和照片不能同时选择")
            selectedVideo != null && localMedia.isVideo() -> tips.invoke("最多只能选择1个视频")
            else -> {
                galleryStateFlow.update { it.copy(selectedMedias = it.selectedMedias.add(localMedia)) }
            }
        }

    }

    /**
     * Runs for every distinct selected-album change from the init collector; a null album clears
     * filters and pages instead of querying.
     */
    private fun updateFiltersAndPaging(album: Album?) {
        filtersJob?.cancel()
        filtersJob = viewModelScope.launch {
            if (album == null) {
                galleryStateFlow.update {
                    it.copy(
                        availableFilters = persistentListOf(),
                        mediaPagingFlows = persistentMapOf()
                    )
                }
                return@launch
            }
            val queryFilters = repository.getAvailableFilters(album)
            // Gives each filter its own paging flow, cached in viewModelScope so collectors that
            // stop and restart share the loaded pages instead of reloading from the repository.
            val mediaPages = queryFilters.associateWith { filter ->
                repository.getMediaFromAlbum(album, filter)
                    .cachedIn(viewModelScope)
            }.toPersistentMap()

            galleryStateFlow.update {
                it.copy(
                    availableFilters = queryFilters,
                    mediaPagingFlows = mediaPages
                )
            }
        }
    }


    fun queryAlbums(type: GalleryType, maxVideoDurationSeconds: Long){
        // Loads albums only while the list is empty, so calls after a load has filled it do
        // nothing; setting selectedAlbum here triggers the first filter and paging build.
        if (galleryStateFlow.value.albumList.isEmpty()) {
            viewModelScope.launch {
                val albums = repository.queryAlbums(type, maxVideoDurationSeconds)
                galleryStateFlow.update {
                    it.copy(selectedAlbum = albums.firstOrNull(), albumList = albums)
                }
            }
        }
    }


    /**
     * The output keeps the input order because awaitAll returns results in the order of the
     * deferred values; any exception falls back to the original item.
     */
    suspend fun copyToSandBox(list: List<LocalMedia>) : List<LocalMedia> = coroutineScope{
        list.map { async(Dispatchers.IO) {
            try {
                val sourcePath = it.availablePath
                if(!sourcePath.isNullOrEmpty()) {
                    val appCacheRoot = PathUtils.getInternalAppCachePath()
                    // A path containing the internal cache root whose file still exists counts as
                    // already copied and is returned as is; a missing file falls through to a
                    // fresh copy.
                    val isAlreadyInSandbox = sourcePath.contains(appCacheRoot)

                    if (isAlreadyInSandbox && java.io.File(sourcePath).exists()) {
                        LogUtils.dTag("mediadev", "copyToSandBox: skip - $sourcePath 已经在沙盒内")
                        return@async it
                    }
                }

                val file = CacheUtils.createCacheFile(isVideo = it.isVideo())
                val context = Utils.getApp()

                // Only a successful copy sets cachePath; a failed copy keeps the item unchanged.
                if (copyUriToFile(context,it.uri,file)) {
                    it.copy(cachePath = file.absolutePath)
                } else {
                    it
                }
            }catch (e: Exception){
                e.printStackTrace()
                LogUtils.dTag("mediadev","copyToSandBox: error - ${e.message}")
                it
            }
        }

        }.awaitAll()

    }

    /**
     * Exceptions act as skip signals here. An empty path, a video, a file under 1024*1024 =
     * 1,048,576 bytes or a path containing mediaCompress is thrown, caught below, and returned
     * untouched.
     */
    suspend fun compressImage(context: Context, list: List<LocalMedia>) : List<LocalMedia> = coroutineScope{
        list.map { async (Dispatchers.IO){
            try{
                val sourcePath = it.availablePath
                if(sourcePath.isNullOrEmpty()){
                    throw Exception("path是空")
                }
                val image = java.io.File(sourcePath)
                if (it.isVideo()) {
                    throw Exception("跳过视频")
                }
                if(image.length() < 1024* 1024){
                    throw Exception("跳过小于1M的图片")
                }
                if(sourcePath.contains("mediaCompress")){
                    throw Exception("跳过已经压缩过的图片")
                }
                val mvFile = Compressor.compress(context,image) {
                    // Halves the media's recorded width and height when both are known, so
                    // 4000x3000 targets 2000x1500; without them only the quality and output-file
                    // constraints apply.
                    if (it.width != null && it.height != null) {
                        resolution(it.width!!/2, it.height!!/2)

                    }
                    quality(75)
                    constraint(MvFileConstraint(CacheUtils.createCompressFile()))
                }
                // Width, height and size are read back from the compressed file because resizing
                // and lower quality change them.
                val mvSize = ImageUtils.getSize(mvFile)
                it.copy(
                    width = mvSize[0],
                    height = mvSize[1],
                    size = mvFile.length(),
                    cachePath = mvFile.absolutePath
                )
            }catch (e: Exception){
                e.printStackTrace()
                LogUtils.dTag("mediadev","compressResult: ${e.message}")
                it
            }
        }
        }.awaitAll()
    }

    /**
     * Copies the uri's content into targetFile and reports success. A null stream from the
     * resolver returns false before any output stream is opened. A failure mid-copy deletes the
     * partial file so callers never keep a truncated copy.
     */
    internal fun copyUriToFile(context: Context,srcUri: Uri, targetFile: File): Boolean {
        return try {
            context.contentResolver.openInputStream(srcUri)?.use { input ->
                FileOutputStream(targetFile).use { output ->
                    input.copyTo(output)
                }
            } ?: return false
            true
        } catch (e: Exception) {
            LogUtils.eTag("mediadev", "Stream copy failed: ${e.message}")
            if (targetFile.exists()) targetFile.delete()
            false
        }
    }

}
