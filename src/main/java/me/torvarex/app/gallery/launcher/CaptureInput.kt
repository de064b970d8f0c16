package me.torvarex.app.gallery.launcher

/**
 * 拍照/录像的配置
 * @param type 媒体类型（拍照或录像）
 * @param durationLimitSeconds 视频录制时长限制（秒），仅录像有效，系统会自动停止录制到指定时间
 * @param quality 视频质量，仅录像有效，1 为高质量，0 为低质量
 * @param sizeLimitBytes 文件大小限制（字节），仅录像有效，达到指定大小时会自动停止录制
 *
 * 对应 Android 相机意图的额外参数：
 * - EXTRA_VIDEO_QUALITY
 * - EXTRA_DURATION_LIMIT
 * - EXTRA_SIZE_LIMIT
 */
data class CaptureInput(
    val type: CaptureType,
    val durationLimitSeconds: Int? = null,
    val quality: Int? = null,
    val sizeLimitBytes: Long? = null,
)
