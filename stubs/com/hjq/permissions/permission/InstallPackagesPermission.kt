// Stand-in for the XXPermissions library (not served): the "install unknown apps" permission,
// granted on its own settings page from Android 8 and always in force before it.
package com.hjq.permissions.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.hjq.permissions.permission.base.BasePermission

internal class InstallPackagesPermission : BasePermission(Manifest.permission.REQUEST_INSTALL_PACKAGES) {

    override fun isGrantedPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

    override fun isSpecialPermission(): Boolean = true

    override fun getRequestPermissionNames(context: Context): List<String> = emptyList()

    override fun isDoNotAskAgainPermission(activity: Activity): Boolean = false

    override fun getSettingsIntent(context: Context): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
        } else {
            appDetailsIntent(context)
        }
}
