// Stand-in for the Umeng share SDK (not served): the outcome of one share.
package com.umeng.socialize

import com.umeng.socialize.bean.SHARE_MEDIA

interface UMShareListener {
    fun onStart(platform: SHARE_MEDIA?)

    fun onResult(platform: SHARE_MEDIA?)

    fun onError(platform: SHARE_MEDIA?, throwable: Throwable?)

    fun onCancel(platform: SHARE_MEDIA?)
}
