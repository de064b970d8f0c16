// Stand-in for the Alibaba Cloud VOD upload SDK (the VOD service can't be had): upload events,
// all delivered on the uploader's worker thread.
package com.alibaba.sdk.android.vod.upload

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult

abstract class VODUploadCallback {
    /** The file is about to upload; its credentials are set from here with setUploadAuthAndAddress. */
    open fun onUploadStarted(uploadFileInfo: UploadFileInfo?) {}

    open fun onUploadProgress(info: UploadFileInfo?, uploadedSize: Long, totalSize: Long) {}

    open fun onUploadSucceed(info: UploadFileInfo?, result: VodUploadResult?) {}

    open fun onUploadFailed(info: UploadFileInfo?, code: String?, message: String?) {}
}
