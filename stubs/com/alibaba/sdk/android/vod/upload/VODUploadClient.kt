// Stand-in for the Alibaba Cloud VOD upload SDK (the VOD service can't be had): the uploader.
package com.alibaba.sdk.android.vod.upload

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo

interface VODUploadClient {
    fun init(callback: VODUploadCallback)

    fun setRegion(region: String)

    fun setRecordUploadProgressEnabled(enabled: Boolean)

    fun setUploadAuthAndAddress(uploadFileInfo: UploadFileInfo, uploadAuth: String, uploadAddress: String)

    fun addFile(filePath: String?, vodInfo: VodInfo)

    /** Uploads the queued files one after another. */
    fun start()
}
