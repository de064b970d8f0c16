// Stand-in for the XXPermissions library (not served): the result callback of a permission request
// and of a return from the settings page.
package com.hjq.permissions

import com.hjq.permissions.permission.base.IPermission

fun interface OnPermissionCallback {
    /**
     * Called once, on the main thread. Each requested permission is in exactly one list, in the
     * order it was requested; deniedList is empty when everything was granted.
     */
    fun onResult(grantedList: List<IPermission>, deniedList: List<IPermission>)
}
