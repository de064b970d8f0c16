// Stand-in for the XXPermissions library (not served): the permissions the app asks for, each
// following Android's rules for it on the running device (see RuntimePermission and
// InstallPackagesPermission). Each getter builds a new object; equal names make equal objects.
package com.hjq.permissions.permission

import android.Manifest
import android.os.Build
import com.hjq.permissions.permission.base.IPermission

object PermissionLists {

    /** Precise location. From Android 12 the system requires coarse location in the same prompt. */
    @JvmStatic
    fun getAccessFineLocationPermission(): IPermission = RuntimePermission(
        Manifest.permission.ACCESS_FINE_LOCATION,
        requestAlso = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            emptyList()
        }
    )

    @JvmStatic
    fun getCameraPermission(): IPermission = RuntimePermission(Manifest.permission.CAMERA)

    @JvmStatic
    fun getReadCalendarPermission(): IPermission = RuntimePermission(Manifest.permission.READ_CALENDAR)

    @JvmStatic
    fun getWriteCalendarPermission(): IPermission = RuntimePermission(Manifest.permission.WRITE_CALENDAR)

    /** Android 13 split storage reading into media types; before it, reading storage covers images. */
    @JvmStatic
    fun getReadMediaImagesPermission(): IPermission = RuntimePermission(
        READ_MEDIA_IMAGES,
        sinceApi = Build.VERSION_CODES.TIRAMISU,
        beforeApi = RuntimePermission.Fallback(listOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    )

    @JvmStatic
    fun getReadMediaVideoPermission(): IPermission = RuntimePermission(
        READ_MEDIA_VIDEO,
        sinceApi = Build.VERSION_CODES.TIRAMISU,
        beforeApi = RuntimePermission.Fallback(listOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    )

    /**
     * Access to the photos and videos the user picked (Android 14's "select photos"). Full image or
     * video access grants it too. Before Android 14 there is no partial access, so it stands for
     * the full access of the device: images or video on Android 13, reading storage before that.
     */
    @JvmStatic
    fun getReadMediaVisualUserSelectedPermission(): IPermission = RuntimePermission(
        READ_MEDIA_VISUAL_USER_SELECTED,
        sinceApi = Build.VERSION_CODES.UPSIDE_DOWN_CAKE,
        beforeApi = RuntimePermission.Fallback(
            names = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
            } else {
                listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            },
            anyGranted = true
        )
    )

    /**
     * Reading shared storage. An app targeting Android 13 or later gets nothing from it on
     * Android 13 and later, where the three media permissions take its place.
     */
    @JvmStatic
    fun getReadExternalStoragePermission(): IPermission = RuntimePermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        replacedSinceApi = Build.VERSION_CODES.TIRAMISU,
        replacement = listOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO)
    )

    /** Installing apps (Android 8's "install unknown apps"), granted on its own settings page. */
    @JvmStatic
    fun getRequestInstallPackagesPermission(): IPermission = InstallPackagesPermission()

    // Spelled out so the names do not depend on the SDK level the app is compiled against.
    private const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    private const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
    private const val READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"
    private const val READ_MEDIA_VISUAL_USER_SELECTED = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
}
