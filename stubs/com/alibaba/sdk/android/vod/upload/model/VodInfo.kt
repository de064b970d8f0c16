// Stand-in for the Alibaba Cloud VOD upload SDK (the VOD service can't be had): the descriptive
// data a file is uploaded with.
package com.alibaba.sdk.android.vod.upload.model

class VodInfo {
    var title: String? = null

    /** Free text the caller attaches to the file and reads back in the callbacks. */
    var userData: String = ""
}
