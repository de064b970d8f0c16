// Stand-in for the XInstall attribution SDK (an install-attribution service, not rebuilt): it
// keeps the launch intent it is handed so wake-up data can be read back from it.
package com.xinstall

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.xinstall.listener.XWakeUpAdapter
import com.xinstall.model.XAppData

object XInstall {
    var isInit = false
        private set
    var lastIntent: Intent? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        isInit = true
    }

    /**
     * Hands the adapter the query parameters of the link in intent (none when the intent carries
     * no link), read on the spot with no attribution server behind it.
     */
    @JvmStatic
    fun getWakeUpParam(activity: Activity, intent: Intent?, adapter: XWakeUpAdapter?) {
        adapter ?: return
        val uri = intent?.data
        val params = linkedMapOf<String, String>()
        if (uri != null && uri.isHierarchical) {
            uri.queryParameterNames.forEach { name -> uri.getQueryParameter(name)?.let { params[name] = it } }
        }
        adapter.onWakeUp(XAppData(params))
    }

    @JvmStatic
    fun saveInfoAndByLauncherActivityAndIntent(activity: Activity, intent: Intent?) {
        lastIntent = intent
    }
}
