package me.torvarex.app.gallery.launcher

/**
 * 拍照/录像的类型
 *
 * 用于指定启动相机时是拍照还是录像，配合 [CaptureInput] 使用
 *
 * @see CaptureInput
 */
enum class CaptureType {
    /** 拍摄照片 */
    PICTURE,
    /** 录制视频 */
    VIDEO
}
