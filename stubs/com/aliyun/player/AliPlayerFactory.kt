// Stand-in for the video player SDK's factory (the SDK is not served): makes a new stand-in
// player.
package com.aliyun.player

import android.content.Context

object AliPlayerFactory {
    @JvmStatic
    fun createAliPlayer(context: Context): AliPlayer = AliPlayer(context.applicationContext ?: context)
}
