/*
 * Runs a media picker screen that reads its settings from the launching intent, loads albums after
 * the media read permissions are granted, and renders a Compose screen driven by the view model's
 * state flow. User actions arrive through one set of callbacks and either change that shared state
 * or finish the activity. Picked or captured media take one of two exit paths: a square crop for
 * single image picks with cropping on, or a copy into the sandbox with optional compression. Both
 * paths end in onDone, which returns the list to the caller.
 */
package me.torvarex.app.gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.UriUtils
import com.hjq.permissions.permission.PermissionLists
import com.yalantis.ucrop.UCrop
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.update
import me.torvarex.app.R
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.PreviewDataSource
import me.torvarex.app.gallery.bean.PreviewDataSourceFrom
import me.torvarex.app.gallery.components.CaptureTypeDialog
import me.torvarex.app.gallery.launcher.CaptureInput
import me.torvarex.app.gallery.launcher.CaptureMediaContract
import me.torvarex.app.gallery.launcher.CaptureType
import me.torvarex.app.gallery.launcher.GalleryOptions
import me.torvarex.app.gallery.launcher.GalleryType
import me.torvarex.app.gallery.viewmodel.GalleryViewModel
import me.torvarex.app.ui.dialog.SimpleLoadingDialog
import me.torvarex.app.ui.dialog.base.ICommonLoadingDialog
import me.torvarex.app.utils.CacheUtils
import me.torvarex.app.utils.PermissionHelper

@AndroidEntryPoint
class GalleryActivity : Hilt_GalleryActivity<GalleryViewModel>() {

    /**
     * Intent keys shared with callers: options go in under EXTRA_OPTIONS and the picked list comes
     * back under RESULT_DATA.
     */
    companion object {
        const val RESULT_DATA = "gallery_result_data"
        const val EXTRA_OPTIONS = "gallery_options"
    }

    override val mViewModel: GalleryViewModel by viewModels()

    /**
     * Set in initData and read by almost every callback after that, so nothing may touch it before
     * initData runs.
     */
    private lateinit var options: GalleryOptions

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // API 33 added the typed getParcelableExtra overload, and older devices need the generic
        // form. A missing extra falls back to default options in both branches.
        options = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(EXTRA_OPTIONS, GalleryOptions::class.java) ?: GalleryOptions()
        } else {
            intent.getParcelableExtra<GalleryOptions>(EXTRA_OPTIONS) ?: GalleryOptions()
        }

        // Seeds the state from the caller's selection. With previewLaunch on, the screen opens
        // straight into a preview of those items at previewIndex, tagged as SELECTED.
        // extraMediaList keeps only the selected items whose URI string contains "mediaCache".
        mViewModel.galleryStateFlow.update {
            it.copy(
                previewDataSource = if (options.previewLaunch) {
                    PreviewDataSource(
                        list = options.selectedList.toPersistentList(),
                        initialIndex = options.previewIndex,
                        from = PreviewDataSourceFrom.SELECTED
                    )
                } else {
                    null
                },
                selectedMedias = options.selectedList.toPersistentList(),
                extraMediaList = options.selectedList.filter { it.uri.toString().contains("mediaCache") }
                    .toPersistentList()
            )
        }


        queryAlbums()
    }

    /**
     * The album query runs only inside onGranted, so albums load only after the read images and
     * read video permissions are granted.
     */
    private fun queryAlbums() {
        val permissionList = arrayOf(
            PermissionLists.getReadMediaImagesPermission(),
            PermissionLists.getReadMediaVideoPermission(),
        )
        PermissionHelper.requestRuntimePermission(
            context = this,
            permissions = permissionList,
            onGranted = {
                mViewModel.queryAlbums(options.type, options.maxVideoDurationSeconds)
            },
            onDenied = {
                queryAlbums()
            }
        )
    }

    override fun initContentView() {
        setContent {
            val galleryState = mViewModel.galleryStateFlow.collectAsStateWithLifecycle()
            // Keyed on the view model, so recomposition reuses the same callback object and does
            // not rebuild every lambda.
            val actions = remember(mViewModel) {
                GalleryActions(
                    onAlbumClick = {
                        mViewModel.galleryStateFlow.update { it.copy(albumShow = !it.albumShow) }
                    },
                    onClose = {
                        closeGallery()
                    },
                    onAlbumSelected = {
                        mViewModel.galleryStateFlow.update { old ->
                            old.copy(albumShow = false, selectedAlbum = it)
                        }
                    },
                    onAlbumDismiss = {
                        mViewModel.galleryStateFlow.update { old ->
                            old.copy(albumShow = false)
                        }
                    },
                    onMediaSelected = {
                        if (options.maxSelection == 1) {
                            // In single selection mode, tapping an item confirms it at once and
                            // skips the selection step.
                            confirmResult(listOf(it))
                        } else {
                            mViewModel.updateSelectedMedia(it, options.maxSelection)
                        }

                    },
                    onPreviewClick = {
                        mViewModel.galleryStateFlow.update { old ->
                            // Different source: keep the current list, positioned at the tapped item
                            if (old.previewDataSource != null && it.from != old.previewDataSource.from) {
                                // For example, if the open preview lists [A, B, C] and a tap comes
                                // from another source with list [X, B] and initialIndex 1, the
                                // tapped item is B and the open preview moves to index 1. indexOf
                                // gives -1 when the tapped item is not in the open list, and that
                                // value is stored unchanged.
                                val initIndex = old.previewDataSource.list.indexOf(it.list[it.initialIndex])
                                old.copy(previewDataSource = old.previewDataSource.copy(initialIndex = initIndex))
                            } else {
                                // No preview is open, or the tap comes from the same source, so
                                // the new data source replaces the old one.
                                old.copy(previewDataSource = it)
                            }
                        }
                    },
                    onConfirm = {
                        confirmResult(this@GalleryActivity.mViewModel.galleryStateFlow.value.selectedMedias)
                    },
                    onClosePreview = {
                        mViewModel.galleryStateFlow.update { it.copy(previewDataSource = null) }
                    },
                    onCaptureClick = {
                        val permissionList = arrayOf(
                            PermissionLists.getCameraPermission(),
                        )
                        PermissionHelper.requestRuntimePermission(
                            context = this,
                            permissions = permissionList,
                            onGranted = {
                                when (options.type) {
                                    GalleryType.Image -> {
                                        capturePicture()
                                    }

                                    GalleryType.Video -> {
                                        captureVideo()
                                    }

                                    // When both types are allowed, the user picks picture or video
                                    // in a popup first. That choice leads to the same launch path
                                    // as the single type cases.
                                    GalleryType.Both -> {
                                        val popUpWindow = CaptureTypeDialog(this) {
                                            if (it == CaptureType.PICTURE) {
                                                capturePicture()
                                            } else {
                                                captureVideo()
                                            }
                                        }
                                        popUpWindow.showPopupWindow()
                                    }
                                }
                            })
                    }
                )
            }
            // Passes the options down to GalleryScreen's composables without adding a parameter to
            // each one.
            CompositionLocalProvider(localGalleryOptions provides options) {
                GalleryScreen(galleryState.value, actions)
            }
        }
    }

    /**
     * Registered when the property is initialized, because the Activity Result API requires
     * registration before the activity is started. A null file or one that does not exist is
     * ignored.
     */
    private val captureMediaLauncher = registerForActivityResult(CaptureMediaContract()) {
        if (it != null && it.exists()) {
            val localMedia = LocalMedia.createFromLocalFile(it.absolutePath)
            if (localMedia != null) {
                // The captured item goes into the extra list before the selection step, so the
                // grid can show it alongside the queried media.
                mViewModel.addExtraLocalMedia(localMedia)

                // Single selection mode returns the capture right away and skips the selection
                // update below.
                if (options.maxSelection == 1) {
                    confirmResult(listOf(localMedia))
                    return@registerForActivityResult
                }
                mViewModel.updateSelectedMedia(localMedia, options.maxSelection, false)
            }
        }
    }

    private fun capturePicture() {
        captureMediaLauncher.launch(CaptureInput(CaptureType.PICTURE))
    }

    private fun captureVideo() {
        captureMediaLauncher.launch(
            CaptureInput(type = CaptureType.VIDEO, durationLimitSeconds = 300, quality = 1)
        )
    }

    private fun confirmResult(list: List<LocalMedia>) {
        // Cropping applies only to single image picks. Only the first item is cropped, and an
        // empty list does nothing, so the gallery stays open.
        if (options.needCrop && options.type == GalleryType.Image && options.maxSelection == 1) {
            list.firstOrNull()?.let { openCrop(it) }
            return
        }
        // The loading dialog covers the sandbox copy and the optional compression. Compression
        // works on the copies, not on the original URIs.
        launch {
            showLoading("")
            val copyList = mViewModel.copyToSandBox(list)
            val resultList = if (options.needCompress) {
                mViewModel.compressImage(this@GalleryActivity, copyList)
            } else {
                copyList
            }
            dismissLoading()
            onDone(resultList)

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        // Back first closes an open preview. Only when no preview is open does it cancel and close
        // the gallery.
        onBackPressedDispatcher.addCallback {
            if (mViewModel.galleryStateFlow.value.previewDataSource != null) {
                mViewModel.galleryStateFlow.update { it.copy(previewDataSource = null) }
            } else {
                closeGallery()
            }
        }
    }

    private fun closeGallery() {
        // Cancelling returns RESULT_CANCELED with no data, so callers must treat a missing
        // RESULT_DATA as cancellation.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // On success, UCrop's output URI is turned into a File and then into a LocalMedia. If any
        // of these steps yields null, nothing is returned and the gallery stays open. The cropped
        // file skips the sandbox copy and compression that confirmResult applies to other picks.
        if (it.resultCode == RESULT_OK) {
            val data = it.data
            if (data != null) {
                val croppedUri = UCrop.getOutput(data)
                if (croppedUri != null) {
                    val file = UriUtils.uri2FileNoCacheCopy(croppedUri)
                    val localMedia = LocalMedia.createFromLocalFile(file.absolutePath)
                    if (localMedia != null) {
                        onDone(listOf(localMedia))
                    }
                }
            }
        } else if (it.resultCode == UCrop.RESULT_ERROR) {
            // An empty Intent is passed when the result has no data, so UCrop.getError still gets
            // a non-null argument. The failure is logged and a toast is shown, and the gallery
            // stays open.
            val error = UCrop.getError(it.data ?: Intent())
            LogUtils.dTag("gallery_crop","crop error = ${error?.message}")
            singleToast("裁剪图片失败，请重试")
        }
    }

    private fun openCrop(localMedia: LocalMedia) {
        // The cropped image is written to this new cache file, which cropLauncher later reads back
        // through UCrop.getOutput.
        val tempCropFile = CacheUtils.createCacheFile()

        val uCropOptions = UCrop.Options().apply {
            setCircleDimmedLayer(true)
            setShowCropGrid(true)
            setStatusBarColor(getColor(R.color.black))
            setToolbarTitle("")
            setToolbarColor(getColor(R.color.black))
            setToolbarWidgetColor(getColor(R.color.white))
            setLogoColor(getColor(R.color.transparent))
        }
        // A 1:1 aspect ratio together with the circular dimmed layer gives a square crop with a
        // round preview mask.
        UCrop.of(localMedia.uri, Uri.fromFile(tempCropFile))
            .withAspectRatio(1f, 1f)
            .withOptions(uCropOptions)
            .getIntent(this)
            .let { cropLauncher.launch(it) }
    }

    private fun onDone(list: List<LocalMedia>) {
        val intent = Intent().apply {
            // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one.
            putParcelableArrayListExtra(RESULT_DATA, ArrayList(list))
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The message argument is not used, so every loading dialog looks the same whatever text a
     * caller passes.
     */
    override fun provideLoadingDialog(message: String): ICommonLoadingDialog {
        return SimpleLoadingDialog(this)
    }

}
