// Stand-in for the video player SDK's info report (the SDK is not served): a code with a value,
// handed to a player's info listener.
package com.aliyun.player.bean

class InfoBean(val code: Int, val extraValue: Long)
