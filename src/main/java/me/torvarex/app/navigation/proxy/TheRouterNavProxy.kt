/*
 * Implements navigation on top of TheRouter. Each startNav overload builds a Navigator for the
 * URL, copies params as typed extras, adds the flags, marks the navigator pending when asked, and
 * navigates from the Context or Fragment with the given request code. A wrapped NavigationCallback
 * logs every stage under the tag Navigators and forwards the found, created and arrival events to
 * the optional NavCallback.
 */
package me.torvarex.app.navigation.proxy

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import com.therouter.TheRouter
import com.therouter.router.Navigator
import com.therouter.router.interceptor.NavigationCallback

class TheRouterNavProxy : BaseNavProxy() {

    private fun buildNavigator(url: String, params: Map<String, Any>): Navigator {
        val navigator = TheRouter.build(url)
        params.forEach {
            // The first matching type decides the extra; query values are Strings, so they use
            // withString, and an unmatched type such as Short falls to withObject. Example:
            // {id="5", count=3} gives withString("id", "5") and withInt("count", 3).
            when (val value = it.value) {
                is Int -> {
                    navigator.withInt(it.key, value)
                }
                is String -> {
                    navigator.withString(it.key, value)
                }
                is Boolean -> {
                    navigator.withBoolean(it.key, value)
                }
                is Parcelable -> {
                    navigator.withParcelable(it.key, value)
                }
                is Float -> {
                    navigator.withFloat(it.key, value)
                }
                is Long -> {
                    navigator.withLong(it.key, value)
                }
                is Double -> {
                    navigator.withDouble(it.key, value)
                }
                is Char -> {
                    navigator.withChar(it.key, value)
                }
                else -> {
                    navigator.withObject(it.key, value)
                }
            }
        }
        return navigator
    }

    override fun startNav(
        context: Context,
        url: String,
        params: Map<String, Any>,
        requestCode: Int,
        flags: Int,
        needPending: Boolean,
        callback: NavCallback?
    ) {
        val navigator = buildNavigator(url, params)
        navigator.addFlags(flags)
        if (needPending) {
            navigator.pending()
        }
        // wrap builds a fresh callback on every launch, so logging happens even when no
        // NavCallback was set.
        navigator.navigation(context, requestCode, wrap(callback))
    }

    override fun startNav(
        fragment: Fragment,
        url: String,
        params: Map<String, Any>,
        requestCode: Int,
        flags: Int,
        needPending: Boolean,
        callback: NavCallback?
    ) {
        val navigator = buildNavigator(url, params)
        navigator.addFlags(flags)
        if (needPending) {
            navigator.pending()
        }
        // Same steps as the Context overload, except that navigation starts from the fragment.
        navigator.navigation(fragment, requestCode, wrap(callback))
    }

    /**
     * Adapts the nullable NavCallback to TheRouter's callback type; each event is logged whether
     * or not callback is null.
     */
    private fun wrap(callback: NavCallback?) = object : NavigationCallback() {
        override fun onFound(navigator: Navigator) {
            Log.i("Navigators", "onFound: ${navigator.url}")
            callback?.onFound()
        }

        override fun onActivityCreated(navigator: Navigator, activity: Activity) {
            Log.i(
                "Navigators",
                "onActivityCreated: ${navigator.url}, ${activity::class.simpleName}"
            )
            callback?.onActivityCreated(activity)
        }

        override fun onArrival(navigator: Navigator) {
            Log.i("Navigators", "onArrival: ${navigator.url}")
            callback?.onArrival()
        }

        // NavCallback has no matching method, so a lost route is only logged.
        override fun onLost(navigator: Navigator, requestCode: Int) {
            Log.i("Navigators", "onLost: ${navigator.url}")
        }
    }
}
