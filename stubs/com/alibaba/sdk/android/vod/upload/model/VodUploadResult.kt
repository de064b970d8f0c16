// Stand-in for the Alibaba Cloud VOD upload SDK (the VOD service can't be had): what a finished
// upload stored.
package com.alibaba.sdk.android.vod.upload.model

class VodUploadResult(val filePath: String, val uploadAddress: String, val size: Long)
