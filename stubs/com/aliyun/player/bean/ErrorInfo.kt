// Stand-in for the video player SDK's error report (the SDK is not served): the code and message
// a player hands to its error listener.
package com.aliyun.player.bean

class ErrorInfo(val code: Int, val msg: String)
