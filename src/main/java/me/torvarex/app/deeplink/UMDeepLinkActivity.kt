/*
 * Trampoline activity that passes a URI with non-empty routeName and routeParameter query values
 * to LinkOpener.jumpCheck, along with two callbacks that open the route (the second also passes
 * true and finishes). Any other URI, or no URI at all, falls back to the launcher activity.
 */
package me.torvarex.app.deeplink

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils

class UMDeepLinkActivity : AppCompatActivity() {
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.also { uri ->
            uri.getQueryParameter("routeName")?.takeIf { it.isNotEmpty() }?.also { routeName ->
                uri.getQueryParameter("routeParameter")?.takeIf { it.isNotEmpty() }?.also { routeParameter ->

                    LinkOpener.jumpCheck(this, {
                        LinkOpener.openLink(this, routeName, routeParameter)
                    }, {
                        LinkOpener.openLink(this, routeName, routeParameter, true)
                        finish()
                    })
                } ?: run {
                    // When this is the only activity in the list, finishing it would leave no app
                    // screen, so the launcher is started first.
                    if (ActivityUtils.getActivityList().size == 1) {
                        ActivityUtils.startLauncherActivity()
                    }
                }
            } ?: run {
                if (ActivityUtils.getActivityList().size == 1) {
                    ActivityUtils.startLauncherActivity()
                }
            }
        } ?: run {
            ActivityUtils.startLauncherActivity()
        }
        // Runs after every branch, including right after jumpCheck returns, so this activity does
        // not stay on screen itself.
        finish()
    }
}
