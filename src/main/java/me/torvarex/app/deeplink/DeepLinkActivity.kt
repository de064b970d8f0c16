/*
 * Opens an app route from an XInstall wake-up link: onCreate passes the launching intent to
 * XInstall, whose adapter reads a route name and parameter from JSON extra data and hands them to
 * LinkOpener.
 */
package me.torvarex.app.deeplink

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.JsonUtils
import com.xinstall.XInstall
import com.xinstall.listener.XWakeUpAdapter
import com.xinstall.model.XAppData

class DeepLinkActivity : AppCompatActivity() {

    companion object {
        /**
         * Key in the wake-up extra data whose value holds the JSON with routeName and
         * routeParameter.
         */
        const val XINSTALL_PARAM_KEY = "uo"
    }

    private var wakeupAdapter: XWakeUpAdapter? = object : XWakeUpAdapter() {
        override fun onWakeUp(appData: XAppData) {
            super.onWakeUp(appData)
            val extraData = appData.extraData[XINSTALL_PARAM_KEY]
            try {
                val routeName = JsonUtils.getString(extraData, "routeName")
                val routeParam = JsonUtils.getString(extraData, "routeParameter")
                // Throwing here sends an incomplete link to the catch block's launcher fallback
                // instead of opening a route.
                if (routeName.isNullOrEmpty() || routeParam.isNullOrEmpty()) throw Exception("routerName or routeParam is empty")

                // Both callbacks open the same route; the second differs only by a trailing true
                // argument.
                LinkOpener.jumpCheck(
                    this@DeepLinkActivity,
                    {
                        LinkOpener.openLink(this@DeepLinkActivity, routeName, routeParam)
                    }, {
                        LinkOpener.openLink(this@DeepLinkActivity, routeName, routeParam, true)
                    })
            } catch (e: Exception) {
                // Opened straight from the link with nothing else running: fall back to the launcher
                if (ActivityUtils.getActivityList().size == 1) ActivityUtils.startLauncherActivity()
            }
            // Reached on both the success and fallback paths, so the activity closes once the link
            // is handled.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XInstall.getWakeUpParam(this, intent, wakeupAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        wakeupAdapter = null
    }

}
