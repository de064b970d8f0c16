// Stand-in for the Umeng share SDK (not served): the platforms a share can go to.
package com.umeng.socialize.bean

@Suppress("ClassName")
enum class SHARE_MEDIA {
    /** A WeChat chat. */
    WEIXIN,

    /** WeChat Moments. */
    WEIXIN_CIRCLE
}
