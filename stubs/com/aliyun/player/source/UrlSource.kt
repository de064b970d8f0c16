// Stand-in for the video player SDK's URL source (the SDK is not served): holds the address a
// player is to open.
package com.aliyun.player.source

class UrlSource {
    var uri: String? = null
}
