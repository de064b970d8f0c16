// Stand-in for the Alibaba Cloud VOD upload SDK (the VOD service can't be had): one queued file.
package com.alibaba.sdk.android.vod.upload.model

class UploadFileInfo(val filePath: String?, val vodInfo: VodInfo) {
    /** The credentials set for this file once its upload starts. */
    var uploadAuth: String? = null
        internal set
    var uploadAddress: String? = null
        internal set
}
