// Stand-in for the XXPermissions library (not served): a dangerous permission asked for through the
// system's runtime prompt, with Android's version rules for it.
package com.hjq.permissions.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.hjq.permissions.permission.base.BasePermission

/**
 * @param requestAlso names the system wants in the same prompt (not needed for the grant check).
 * @param sinceApi the Android version the permission appeared in; below it [beforeApi] is checked
 * and requested instead (no fallback means there is nothing to ask, so it counts as granted).
 * @param replacedSinceApi from this Android version on, when the app also targets it, the
 * permission has no effect and [replacement] is checked and requested instead (all must be
 * granted).
 */
internal class RuntimePermission(
    name: String,
    private val requestAlso: List<String> = emptyList(),
    private val sinceApi: Int = 1,
    private val beforeApi: Fallback? = null,
    private val replacedSinceApi: Int = Int.MAX_VALUE,
    private val replacement: List<String> = emptyList()
) : BasePermission(name) {

    /** What stands in on older devices; with [anyGranted] one granted name is enough. */
    class Fallback(val names: List<String>, val anyGranted: Boolean = false)

    private class Check(val names: List<String>, val anyGranted: Boolean)

    private fun check(context: Context): Check {
        val sdk = Build.VERSION.SDK_INT
        return when {
            sdk < sinceApi -> Check(beforeApi?.names ?: emptyList(), beforeApi?.anyGranted ?: false)
            sdk >= replacedSinceApi && context.applicationInfo.targetSdkVersion >= replacedSinceApi ->
                Check(replacement, false)
            else -> Check(listOf(getPermissionName()), false)
        }
    }

    private fun granted(context: Context, name: String) =
        ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED

    override fun isGrantedPermission(context: Context): Boolean {
        val check = check(context)
        if (check.names.isEmpty()) return true
        return if (check.anyGranted) check.names.any { granted(context, it) } else check.names.all { granted(context, it) }
    }

    override fun isSpecialPermission(): Boolean = false

    override fun getRequestPermissionNames(context: Context): List<String> {
        val names = check(context).names
        if (names.isEmpty()) return emptyList()
        return (names + requestAlso).distinct()
    }

    override fun isDoNotAskAgainPermission(activity: Activity): Boolean {
        if (isGrantedPermission(activity)) return false
        // The system shows a rationale only while it would still show its prompt, so a denied
        // permission with no rationale for any of its names is one the prompt no longer covers.
        // (Before the first request the system shows no rationale either; callers tell that case
        // apart by when they ask.)
        val names = check(activity).names.filterNot { granted(activity, it) }
        return names.isNotEmpty() && names.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
    }
}
