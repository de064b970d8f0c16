// Stand-in for the Alibaba Cloud RUM monitoring SDK's hooks (a monitoring service, not rebuilt):
// builds the client it is handed and counts tracked clicks, sending nothing.
package com.alibabacloud.rum.android.sdk.track

import android.view.View
import okhttp3.OkHttpClient

object TrackInstrument {
    var trackedClicks = 0
        private set

    @JvmStatic
    fun trackOkHttpBuilder(builder: OkHttpClient.Builder): OkHttpClient = builder.build()

    @JvmStatic
    fun trackViewOnClick(view: View?) {
        trackedClicks++
    }
}
