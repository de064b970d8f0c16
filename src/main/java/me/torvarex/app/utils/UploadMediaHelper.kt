/*
 * Runs a one-at-a-time queue of video publishes. Each queued video may first be transcoded down
 * toward a size target, then uploaded through the VOD SDK with credentials fetched from the API,
 * and then published through the API, while progress is pushed to a shared state flow.
 * insertVideoPublish adds to a locked list and starts work only while the flow is Idle. The
 * failure paths and the end of publishing call executeNext, which either starts the head item or
 * sets Idle when the list is empty. Per-file data reaches the SDK callbacks as JSON in the VodInfo
 * user data. uploadFileOss separately posts one file to OSS with a signed form, outside the queue.
 */
package me.torvarex.app.utils

import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.torvarex.app.api.ApiService
import me.torvarex.app.api.UploadDownloadApiService
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.di.accessor.ApiServiceAccessor
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.network.ProgressRequestBody
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.OssSignatureBean
import me.torvarex.app.network.entity.PublishMediaResBean
import me.torvarex.app.network.entity.UploadFileRetBean
import me.torvarex.app.network.entity.UploadVideoInfo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A process-wide singleton, so the queue, the state flow and the single SDK client are shared by
 * every caller.
 */
object UploadMediaHelper {

    /**
     * Compression runs only for files longer than this many bytes, and the bitrate maths divides
     * this size, in bits, by the duration.
     */
    private const val TARGET_BYTES_SIZE = 20 * 1024 * 1024 // 期望压缩后 20M
    /**
     * Floor for the computed video bitrate, so long clips are not given a near-zero bitrate.
     */
    private const val MIN_VIDEO_BIT_RATES = 250_000L // 最低画质

    /**
     * Audio bitrate given to the transcoder; it is also subtracted from the total bitrate budget
     * before the video share is chosen.
     */
    private const val AUDIO_BIT_RATES = 128_000L // 音频码率


    /**
     * Holds everything one queued publish needs, and is serialized with Gson into the SDK user
     * data. The auth, address and videoId fields stay empty until beginUploadVideoUseSdk fills
     * them from the server response.
     */
    data class VideoPublishBean(
        val publishParam: HashMap<String, Any>,
        val localMedia: LocalMedia,
        val isCompressed: Boolean = false,
        val uploadAuth: String = "",
        val uploadAddress: String = "",
        val videoId: String = ""
    )

    sealed class VideoPublishState {
        data class Progress(val progress: Float, val coverImage: String): VideoPublishState()
        object Idle : VideoPublishState()
    }


    /**
     * Pending publishes, guarded by synchronizing on the list itself; the item being processed has
     * already been removed from it.
     */
    private val videoPublishList: MutableList<VideoPublishBean> = mutableListOf()


    /**
     * Its value doubles as the busy flag: insertVideoPublish starts a job only when it is Idle,
     * and it returns to Idle only when executeNext finds the list empty.
     */
    val videoPublishStateFlow: MutableStateFlow<VideoPublishState> =
        MutableStateFlow(VideoPublishState.Idle)


    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the other uploads
     * running in it.
     */
    internal val uploadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val uploadDownloadApiService: UploadDownloadApiService by lazy {
        EntryPointAccessors.fromApplication(
            Utils.getApp(),
            ApiServiceAccessor::class.java
        ).uploadDownloadApiService
    }

    internal val apiService: ApiService by lazy {
        EntryPointAccessors.fromApplication(
            Utils.getApp(),
            ApiServiceAccessor::class.java
        ).apiService
    }

    /**
     * Built when the object is first used, and shared by every queued upload.
     */
    internal val uploader: VODUploadClient = VODUploadClientImpl(Utils.getApp())


    /**
     * The SDK reports on the file through these callbacks, and each callback rebuilds the
     * VideoPublishBean from the JSON stored in vodInfo.userData.
     */
    private val uploadVideoCallback = object : VODUploadCallback() {

        // Hands the SDK the auth and address saved in the bean, so that the upload can begin.
        override fun onUploadStarted(uploadFileInfo: UploadFileInfo?) {
            super.onUploadStarted(uploadFileInfo)
            uploadFileInfo?.let {
                val videoPublishBean = getVideoPublishBean(it.vodInfo.userData)
                uploader.setUploadAuthAndAddress(
                    uploadFileInfo,
                    videoPublishBean.uploadAuth,
                    videoPublishBean.uploadAddress
                )
            }
        }

        // Moves on to the next queued item before the toast, so a failed upload does not stall the
        // queue.
        override fun onUploadFailed(info: UploadFileInfo?, code: String?, message: String?) {
            super.onUploadFailed(info, code, message)
            LogUtils.dTag("mediadev", "onUploadFailed: code = $code,message = $message")
            executeNext()
            singleToast("视频上传失败，请重新编辑")
        }

        // A successful upload leads to the publish call, and the finally block of that call
        // advances the queue; if info is null nothing advances.
        override fun onUploadSucceed(info: UploadFileInfo?, result: VodUploadResult?) {
            super.onUploadSucceed(info, result)
            info?.let {
                val videoPublishBean = getVideoPublishBean(it.vodInfo.userData)
                uploadVideoAndPublish(
                    videoPublishBean.publishParam,
                    videoPublishBean.localMedia,
                    videoPublishBean.videoId
                )
            }
        }

        override fun onUploadProgress(info: UploadFileInfo?, uploadedSize: Long, totalSize: Long) {
            super.onUploadProgress(info, uploadedSize, totalSize)
            // Fraction of the upload that is done, from 0 to 1.
            val progress = uploadedSize.toFloat() / totalSize.toFloat()
            info?.let {
                val videoPublishBean = getVideoPublishBean(it.vodInfo.userData)
                // A compressed file already used 0 to 0.4 for transcoding, so the upload maps onto
                // 0.4 to 1; everything is then scaled by 0.99. For example, a compressed file
                // halfway through its upload reports (0.6*0.5+0.4)*0.99 = 0.693, and an
                // uncompressed one reports 0.495.
                videoPublishStateFlow.tryEmit(
                    VideoPublishState.Progress(
                        progress = (if (videoPublishBean.isCompressed) 0.6f * progress + 0.4f else progress) * 0.99f,
                        coverImage = videoPublishBean.localMedia.availablePath ?: ""
                    )
                )
            }
        }
    }

    init {
        // This init block must stay below uploadVideoCallback, because property initializers and
        // init blocks run in the order they are written, and the callback must already exist when
        // it is passed here.
        uploader.init(uploadVideoCallback)
        uploader.setRegion("cn-shenzhen")
        uploader.setRecordUploadProgressEnabled(true)
    }


    fun insertVideoPublish(
        publishParam: HashMap<String, Any>,
        localMedia: LocalMedia
    ) {
        // Adding to the list and checking the state happen under one lock, so a job that is just
        // ending cannot set Idle between the add and the check and leave the item waiting. The
        // nested lock in executeNext is reentrant.
        synchronized(videoPublishList) {
            videoPublishList.add(VideoPublishBean(publishParam, localMedia))
            if (videoPublishStateFlow.value == VideoPublishState.Idle) {
                executeNext()
            }
        }
    }


    /**
     * Starts the head item or, when the list is empty, sets Idle. It must run exactly once when
     * each job ends, or the queue stalls.
     */
    internal fun executeNext() {
        synchronized(videoPublishList) {
            if (videoPublishList.isEmpty()) {
                videoPublishStateFlow.tryEmit(VideoPublishState.Idle)
            } else {
                // The head item is removed before it is started, so a callback that runs early
                // sees the next item at the head.
                val localMedia = videoPublishList.getOrNull(0)
                localMedia?.let {
                    videoPublishList.removeAt(0)
                    ensureCompressVideo(it)
                    LogUtils.dTag("mediadev", "executeNext: 111")
                }
            }
        }
    }

    private fun ensureCompressVideo(videoPublishBean: VideoPublishBean) {
        val localMedia = videoPublishBean.localMedia
        // 当源文件大于期望压缩大小，重新压缩
        if (!localMedia.availablePath.isNullOrBlank() && FileUtils.getLength(localMedia.availablePath) > TARGET_BYTES_SIZE) {
            videoPublishStateFlow.tryEmit(
                VideoPublishState.Progress(
                    progress = 0f,
                    coverImage = localMedia.availablePath ?: ""
                )
            )
            val targetFile = CacheUtils.createCacheFile(isVideo = true).absolutePath
            // 计算输出视频码率bitrate
            // 视频时长
            val durationMs = localMedia.duration ?: 1000L
            // Whole seconds with a floor of 1, so a missing or sub-second duration cannot divide
            // by zero; a 400 ms clip counts as 1 s.
            val durationSec = (durationMs / 1000).coerceAtLeast(1)

            // 帧率
            val frameRate = 30

            // 原视频宽高、码率
            val srcW = localMedia.width ?: 720
            val srcH = localMedia.height ?: 1280
            // Missing metadata falls back to 720x1280 at 2 Mbps. The lines below spread 20 MiB
            // over the duration, take off the audio bitrate, raise the result to at least
            // MIN_VIDEO_BIT_RATES and cap it at the source bitrate.
            val oriBitRate = localMedia.bitrate ?: 2_000_000L

            // 预估目标总码率（以时长与目标体积为依据）
            val targetTotalBitrate =
                (TARGET_BYTES_SIZE * 8 / durationSec)

            // 计算目标视频码率
            var targetVideoBitrate =
                (targetTotalBitrate - AUDIO_BIT_RATES).coerceAtLeast(MIN_VIDEO_BIT_RATES)
                    .coerceAtMost(oriBitRate)

            // 目标分辨率：若源分辨率小，用原值；若源分辨率较大，按码率压缩到合适分辨率
            val shortSide = min(srcW, srcH)
            // Worked example: a 60 s clip gives 167,772,160 / 60 = 2,796,202 bps in total and
            // 2,668,202 for video, capped at a 2,000,000 source bitrate, so this picks 720.
            val targetShortSide = when {
                targetVideoBitrate >= 4_000_000 -> 1080
                targetVideoBitrate >= 2_000_000 -> 720
                targetVideoBitrate >= 1_000_000 -> 720
                else -> 480
            }
            // The chosen short side is never larger than the source's own, so small videos are not
            // scaled up.
            val finalShortSide = targetShortSide.coerceAtMost(shortSide)

            // 调用 Transcoder 视频压缩
            val strategy = DefaultVideoStrategy.atMost(finalShortSide)
                .frameRate(frameRate)
                .keyFrameInterval(3f)
                .bitRate(targetVideoBitrate)
                .build()

            val audioStrategy = DefaultAudioStrategy.Builder()
                .bitRate(AUDIO_BIT_RATES)
                .build()

            // Transcoding reports back only through this listener; each outcome either continues
            // to the SDK upload or calls executeNext.
            Transcoder.into(targetFile)
                .addDataSource(localMedia.availablePath)
                .setVideoTrackStrategy(strategy)
                .setAudioTrackStrategy(audioStrategy)
                .setListener(object : TranscoderListener {
                    // Transcoding fills the first 40% of the overall progress.
                    override fun onTranscodeProgress(progress: Double) {
                        videoPublishStateFlow.tryEmit(
                            VideoPublishState.Progress(
                                progress = progress.toFloat() * 0.4f,
                                coverImage = localMedia.availablePath ?: ""
                            )
                        )
                    }

                    override fun onTranscodeCompleted(successCode: Int) {
                        val newLocalMedia = LocalMedia.createFromLocalFile(targetFile)
                        if (newLocalMedia != null) {
                            // mediaRes is replaced by a list with one element: a copy of the first
                            // entry with the source width, height and duration. That element is
                            // null when the first entry is missing or is not a
                            // PublishMediaResBean.
                            val mediaRes = videoPublishBean.publishParam["mediaRes"] as? List<*>
                            videoPublishBean.publishParam["mediaRes"] = listOf(
                                (mediaRes?.get(0) as? PublishMediaResBean)
                                    ?.copy(width = localMedia.width, height = localMedia.height, duration = localMedia.duration)
                            )
                            // isCompressed = true makes the upload progress callback start from
                            // 0.4.
                            beginUploadVideoUseSdk(
                                videoPublishBean.copy(
                                    isCompressed = true,
                                    localMedia = newLocalMedia
                                )
                            )
                        } else {
                            // When the transcoded file cannot be read as LocalMedia, the item is
                            // dropped and the queue moves on.
                            executeNext()
                            singleToast("视频上传失败，请重新编辑")
                        }
                    }

                    override fun onTranscodeCanceled() {
                        executeNext()
                        singleToast("视频上传失败，请重新编辑")
                    }

                    override fun onTranscodeFailed(exception: Throwable) {
                        executeNext()
                        singleToast("视频上传失败，请重新编辑")
                        LogUtils.dTag("mediadev", "onTranscodeFailed: error = ${exception.message}")
                    }
                }).transcode()
        } else {
            videoPublishStateFlow.tryEmit(
                VideoPublishState.Progress(
                    progress = 0f,
                    coverImage = videoPublishBean.localMedia.availablePath ?: ""
                )
            )
            beginUploadVideoUseSdk(videoPublishBean)
        }
    }

    /**
     * Asks the server for upload credentials, stores them in the bean and queues the file in the
     * SDK. Any exception, including a null response body, drops the item and moves on.
     */
    internal fun beginUploadVideoUseSdk(videoList: VideoPublishBean) {
        uploadScope.launch {
            try {
                val fileName = File(videoList.localMedia.availablePath ?: "").name
                val uploadVideoInfo = fetchUploadVideoInfo(
                    this,
                    fileName,
                    videoList.localMedia.width ?: 0,
                    videoList.localMedia.height ?: 0,
                    videoList.localMedia.duration ?: 0
                )
                val info = VodInfo()
                val newVideoList = videoList.copy(
                    uploadAuth = uploadVideoInfo.uploadAuth ?: "",
                    uploadAddress = uploadVideoInfo.uploadAddress ?: "",
                    videoId = uploadVideoInfo.videoId ?: ""
                )
                // The full bean travels with the file as JSON, which is how the stateless SDK
                // callbacks find its auth, address and videoId.
                info.userData = GsonUtils.toJson(newVideoList)
                uploader.addFile(videoList.localMedia.availablePath, info)
                // The SDK then calls onUploadStarted, which supplies the auth and address taken
                // from this user data.
                uploader.start()
            } catch (e: Exception) {
                LogUtils.dTag("mediadev", "beginUploadVideoUseSdk: e == ${e.message}")
                executeNext()
                singleToast("视频上传失败，请重新编辑")
            }
        }
    }

    /**
     * The result is a new copy parsed from JSON, so changes made to it do not reach any other
     * copy.
     */
    private fun getVideoPublishBean(userData: String): VideoPublishBean {
        return GsonUtils.fromJson(userData, VideoPublishBean::class.java)
    }

    /**
     * Publishes the uploaded video by its videoId and, when the app is in the foreground, shows
     * the reward dialog on the top activity. The finally block always advances the queue, whatever
     * the outcome.
     */
    fun uploadVideoAndPublish(
        publishParams: HashMap<String, Any>,
        localMedia: LocalMedia?,
        videoId: String
    ) {
        uploadScope.launch {
            try {
                if (localMedia == null || localMedia.availablePath.isNullOrBlank()) {
                    throw Exception("视频上传失败，请重新编辑")
                } else {
                    // This changes the caller's map directly, adding the videoId to the publish
                    // parameters.
                    publishParams["videoId"] = videoId
                    val publishResultMap = apiService.publishContent(publishParams).asResult(scope = uploadScope)
                    val publishResult = publishResultMap.awaitData()
                    // The dialog is shown only when the app is in the foreground, and only on an
                    // activity that is neither finishing nor destroyed; the publish itself goes
                    // ahead either way.
                    if (AppUtils.isAppForeground()) {
                        withContext(Dispatchers.Main) {
                            val activity = ActivityUtils.getTopActivity()
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                val successHelper = PublishSuccessHelper(activity)
                                successHelper.showSuccessDialog(
                                    rewardEvent = RewardEvent(
                                        rewardList = publishResult?.rewardList,
                                        type = publishResult?.type,
                                        code = publishResult?.contentCode
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                singleToast("视频上传失败，请重新编辑")
                LogUtils.dTag("mediadev", "uploadVideoFile: error = ${e.message}")
            } finally {
                executeNext()
            }
        }
    }


    /**
     * @param localMedia 本地文件
     * @param onProgress 上传进度
     */
    suspend fun uploadFileOss(
        localMedia: LocalMedia,
        scope: CoroutineScope,
        onProgress: ((Float) -> Unit)? = null
    ): UploadFileRetBean? {
        // Returns the uploaded file's URL data, or null when the path is blank or any step fails;
        // only coroutine cancellation escapes.
        try {
            if (localMedia.availablePath.isNullOrBlank()) {
                return null
            }
            val file = File(localMedia.availablePath)

            // Anything that is not an image is signed as a video.
            val type = if (localMedia.isImage()) "image" else "video"
            val ossInfo = fetchOssSignature(scope, type)

            // The request body reports upload progress, forwarded to onProgress, which may be
            // null.
            val requestBody =
                ProgressRequestBody(
                    file,
                    (localMedia.mimeType
                        ?: "application/octet-stream").toMediaType()
                ) { progress ->
                    onProgress?.invoke(progress)
                }

            // The signed policy form fields sent alongside the file, all as text/plain parts.
            val partMap = mutableMapOf<String, RequestBody>().apply {
                put("success_action_status", "200".toRequestBody("text/plain".toMediaTypeOrNull()))
                put("policy", ossInfo.policy.toRequestBody("text/plain".toMediaTypeOrNull()))
                put("x-oss-signature", ossInfo.signature.toRequestBody("text/plain".toMediaTypeOrNull()))
                put("x-oss-signature-version", ossInfo.version.toRequestBody("text/plain".toMediaTypeOrNull()))
                put("x-oss-credential", ossInfo.credential.toRequestBody("text/plain".toMediaTypeOrNull()))
                put("x-oss-date", ossInfo.date.toRequestBody("text/plain".toMediaTypeOrNull()))
                put("key", ossInfo.key.toRequestBody("text/plain".toMediaTypeOrNull()))
                put("x-oss-security-token", ossInfo.token.toRequestBody("text/plain".toMediaTypeOrNull()))
            }



            val part =
                MultipartBody.Part.createFormData(
                    "file",
                    file.name,
                    requestBody
                )

            // The form is posted to the host given in the signature response, not to the API's
            // base URL.
            val response = uploadDownloadApiService.uploadFileOSS(ossInfo.host, partMap, part)

            // The public URL is built as host followed by relativePath; width, height and duration
            // are copied from the input media.
            if (response.isSuccessful) {
                return UploadFileRetBean(
                    url = ossInfo.host + ossInfo.relativePath,
                    relativePath = ossInfo.relativePath,
                    width = localMedia.width,
                    height = localMedia.height,
                    duration = localMedia.duration
                )
            } else {
                throw Exception("上传失败 -- code = ${response.code()} ${response.message()}")
            }
        } catch (e: Throwable) {
            // Rethrows cancellation so the caller's coroutine still cancels; every other error is
            // logged and turns into the null return below.
            if (e is CancellationException) throw e
            LogUtils.dTag("mediadev", "uploadFileOss: ${e.message}")
        }

        return null
    }

    private suspend fun fetchOssSignature(scope: CoroutineScope, type: String): OssSignatureBean {
        return apiService.fetchOssSignature(
            body = mapOf("resType" to type)
        ).asResult(scope).awaitData()
    }

    internal suspend fun fetchUploadVideoInfo(
        scope: CoroutineScope,
        fileName: String,
        width: Int,
        height: Int,
        duration: Long
    ): UploadVideoInfo {
        val params = mapOf("fileName" to fileName, "width" to width, "height" to height, "duration" to duration)
        // The !! throws when the response carries no data; beginUploadVideoUseSdk catches that and
        // moves the queue on.
        return apiService.fetchUploadVideoInfo(params).asResult(scope).awaitData()!!
    }
}
