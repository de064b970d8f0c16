// Stand-in for the XXPermissions library (not served): the request builder and the static checks
// the app calls, over Android's runtime permission API. See PermissionRequestFlow for how a request
// runs.
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import com.hjq.permissions.permission.base.IPermission

class XXPermissions private constructor(private val context: Context) {

    private val requestList = ArrayList<IPermission>()
    private var description: OnPermissionDescription? = null

    fun permissions(permissions: Array<out IPermission>): XXPermissions = apply { addAll(permissions.asList()) }

    fun permissions(permissions: List<IPermission>): XXPermissions = apply { addAll(permissions) }

    fun description(description: OnPermissionDescription): XXPermissions = apply { this.description = description }

    /**
     * Runs the request (on the main thread) and calls [callback] once with every requested
     * permission in the granted or the denied list. When all are already granted the callback comes
     * at once and no description hook is called.
     */
    fun request(callback: OnPermissionCallback) {
        PermissionRequestFlow(context, requestList.toList(), description ?: NO_DESCRIPTION, callback).start()
    }

    private fun addAll(permissions: List<IPermission>) {
        permissions.forEach { if (it !in requestList) requestList.add(it) }
    }

    companion object {
        private val NO_DESCRIPTION = object : OnPermissionDescription {}

        @JvmStatic
        fun with(context: Context): XXPermissions = XXPermissions(context)

        @JvmStatic
        fun isGrantedPermission(context: Context, permission: IPermission): Boolean =
            permission.isGrantedPermission(context)

        /** True when any of [permissions] is denied and the system will not prompt for it again. */
        @JvmStatic
        fun isDoNotAskAgainPermissions(activity: Activity, permissions: List<IPermission>): Boolean =
            permissions.any { it.isDoNotAskAgainPermission(activity) }

        /**
         * Opens the settings page where [permissions] can be granted by hand: a special
         * permission's own page when it is the only one asked for, otherwise the app's details page.
         * When the user comes back, [callback] gets the permissions as they now stand. Without a
         * ComponentActivity to return to, the page is still opened but [callback] is called at once.
         */
        @JvmStatic
        @JvmOverloads
        fun startPermissionActivity(
            activity: Activity,
            permissions: List<IPermission>,
            callback: OnPermissionCallback? = null
        ) {
            PermissionRequestFlow.startSettingsPage(activity, permissions.distinct(), callback)
        }
    }
}
