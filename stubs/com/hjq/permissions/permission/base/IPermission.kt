// Stand-in for the XXPermissions library (not served): the permission type the app passes around.
// Two permissions are equal when their names are equal, so a freshly built
// PermissionLists.getCameraPermission() is found in the lists a request hands back.
package com.hjq.permissions.permission.base

import android.app.Activity
import android.content.Context
import android.content.Intent

interface IPermission {
    /** The Android permission name, e.g. android.permission.CAMERA. */
    fun getPermissionName(): String

    /** Whether this permission is in force for the app on this device now. */
    fun isGrantedPermission(context: Context): Boolean

    /**
     * True for a permission granted on a settings page of its own rather than through the
     * system's runtime permission prompt (e.g. installing unknown apps).
     */
    fun isSpecialPermission(): Boolean

    /**
     * The names handed to the system's runtime prompt on this device (an empty list for a special
     * permission, or when the device has nothing to ask for).
     */
    fun getRequestPermissionNames(context: Context): List<String>

    /**
     * True when the permission is denied and the system will not show its prompt again (the user
     * chose "don't ask again", or denied it twice), so only the settings page can grant it.
     * Always false for a special permission, whose settings page can always be opened.
     */
    fun isDoNotAskAgainPermission(activity: Activity): Boolean

    /** The settings page where the user can grant this permission by hand. */
    fun getSettingsIntent(context: Context): Intent
}

/** Value equality by permission name; the kinds below differ only in how they are checked. */
abstract class BasePermission(private val permissionName: String) : IPermission {
    final override fun getPermissionName(): String = permissionName

    override fun getSettingsIntent(context: Context): Intent = appDetailsIntent(context)

    final override fun equals(other: Any?): Boolean =
        other is IPermission && other.getPermissionName() == permissionName

    final override fun hashCode(): Int = permissionName.hashCode()

    override fun toString(): String = permissionName

    companion object {
        /** The app's own page in the system settings, where every runtime permission can be set. */
        @JvmStatic
        fun appDetailsIntent(context: Context): Intent =
            Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(android.net.Uri.fromParts("package", context.packageName, null))
    }
}
