// Stand-in for the XXPermissions library (not served): hooks around a permission request, used by
// the app to show why a permission is needed.
package com.hjq.permissions

import android.app.Activity
import com.hjq.permissions.permission.base.IPermission

interface OnPermissionDescription {
    /**
     * Called before anything is asked of the system, with the permissions not yet granted. Exactly
     * one of the two runnables must be run (later runs are ignored): continueRequestRunnable goes
     * on with the request, breakRequestRunnable gives up on it and reports those permissions as
     * denied without calling onRequestPermissionStart or onRequestPermissionEnd.
     */
    fun askWhetherRequestPermission(
        activity: Activity,
        requestList: List<IPermission>,
        continueRequestRunnable: Runnable,
        breakRequestRunnable: Runnable
    ) {
        continueRequestRunnable.run()
    }

    /** Called right before the system prompt (or settings page) is shown, with the same list. */
    fun onRequestPermissionStart(activity: Activity, requestList: List<IPermission>) {}

    /**
     * Called once the system prompt (or settings page) has closed, with the same list and before
     * the request's OnPermissionCallback.
     */
    fun onRequestPermissionEnd(activity: Activity, requestList: List<IPermission>) {}
}
