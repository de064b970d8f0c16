/*
 * Wraps XXPermissions so that callers can request runtime permissions and then get a grant or deny
 * callback. Each request gets its own PermissionDescription. While the system prompt is up, it
 * shows an explanation popup from permissionTipsMap after a short delay, and it closes that popup
 * when the request ends. If the system answers almost at once because the user chose not to be
 * asked again, it offers a dialog that leads to the settings page instead. The result callback
 * also records whether fine location was last denied, under the "is_denied_location" key.
 */
package me.torvarex.app.utils

import android.app.Activity
import android.content.Context
import com.hjq.permissions.OnPermissionDescription
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.hjq.permissions.permission.base.IPermission
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.torvarex.app.ui.dialog.CommonConfirmDialog
import me.torvarex.app.ui.dialog.PermissionTipsDialog
import me.torvarex.app.utils.DefaultBridgeHandlerCreator.JsLocationPermissionTipsBean

object PermissionHelper {

    /**
     * Looking up a permission that is not a key here gives null, so neither the tips popup nor the
     * settings dialog appears for it. The media and storage read permissions share one hint, as do
     * the two calendar permissions.
     */
    val permissionTipsMap: Map<IPermission, PermissionHint> = mapOf(
        PermissionLists.getAccessFineLocationPermission() to PermissionHint(
            "位置权限使用说明",
            "用于用户在领地首页地图中看到身边的其他用户与商户，从而产生社交行为与购买行为"
        ),
        PermissionLists.getReadMediaImagesPermission() to PermissionHint(
            "相册权限使用说明",
            "发动态：用于用户在发布动态时，选取相册中的图片或者视频\n改头像：用于用户修改头像时，选取相册中的图片或者视频"
        ),
        PermissionLists.getReadExternalStoragePermission() to PermissionHint(
            "相册权限使用说明",
            "发动态：用于用户在发布动态时，选取相册中的图片或者视频\n改头像：用于用户修改头像时，选取相册中的图片或者视频"
        ),
        PermissionLists.getReadMediaVisualUserSelectedPermission() to PermissionHint(
            "相册权限使用说明",
            "发动态：用于用户在发布动态时，选取相册中的图片或者视频\n改头像：用于用户修改头像时，选取相册中的图片或者视频"
        ),
        PermissionLists.getReadMediaVideoPermission() to PermissionHint(
            "相册权限使用说明",
            "发动态：用于用户在发布动态时，选取相册中的图片或者视频\n改头像：用于用户修改头像时，选取相册中的图片或者视频"
        ),
        PermissionLists.getCameraPermission() to PermissionHint(
            "相机权限使用说明",
            "发动态：用于用户在发布动态时，使用摄像头拍摄图片或者视频\n改头像：用于用户修改头像时，使用摄像头拍摄图片\n扫一扫：用于用户通过“扫一扫”功能加为好友，使用摄像头扫码"
        ),
        PermissionLists.getReadCalendarPermission() to PermissionHint(
            "日历权限使用说明",
            "天天签到活动：用于签到任务开始前对用户进行提醒"
        ),
        PermissionLists.getWriteCalendarPermission() to PermissionHint(
            "日历权限使用说明",
            "天天签到活动：用于签到任务开始前对用户进行提醒"
        )
    )

    /**
     * 检测位置权限是否授权
     */
    fun isLocationGranted(context: Context): Boolean {
        // Only fine location is checked, so a grant of coarse location alone reports false.
        return XXPermissions.isGrantedPermission(
            context,
            PermissionLists.getAccessFineLocationPermission()
        )
    }

    /**
     * 请求运行时权限
     * @param context 上下文
     * @param permissions 请求的权限数组
     * @param shouldFinishActivity 未授予权限时是否关闭页面
     * @param customSettingsTip 自定义跳转设置页面说明
     * @param jumpSettingsResult 跳转设置页面回调结果
     * @param onDenied 用户拒绝权限回调
     * @param onGranted 用户同意权限回调
     */
    fun requestRuntimePermission(
        context: Context,
        permissions: Array<IPermission>,
        shouldFinishActivity: Boolean = false,
        customSettingsTip: JsLocationPermissionTipsBean? = null,
        jumpSettingsResult: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null,
        onGranted: () -> Unit
    ) {
        // A new PermissionDescription is built per call, so its start time, end flag and dialog
        // are never shared between requests.
        XXPermissions.with(context)
            .permissions(permissions)
            .description(PermissionDescription(shouldFinishActivity, customSettingsTip, jumpSettingsResult))
            .request { grantedList, deniedList ->
                val allGranted = deniedList.isEmpty()

                // When location was not part of this request, neither branch matches and the
                // stored flag keeps its earlier value.
                when {
                    deniedList.contains(PermissionLists.getAccessFineLocationPermission()) -> {
                        KVUtils.putBoolean("is_denied_location", true)
                    }
                    grantedList.contains(PermissionLists.getAccessFineLocationPermission()) -> {
                        KVUtils.putBoolean("is_denied_location", false)
                    }
                }

                // Any single denial counts as a failure; with no onDenied passed, a partial denial
                // produces no callback at all.
                if (allGranted) {
                    onGranted()
                } else {
                    onDenied?.invoke()
                }
            }
    }

    /**
     * The same request for a single permission; several callers ask for just one.
     */
    fun requestRuntimePermission(
        context: Context,
        permission: IPermission,
        shouldFinishActivity: Boolean = false,
        customSettingsTip: JsLocationPermissionTipsBean? = null,
        jumpSettingsResult: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null,
        onGranted: () -> Unit
    ) = requestRuntimePermission(
        context, arrayOf(permission), shouldFinishActivity, customSettingsTip, jumpSettingsResult, onDenied, onGranted
    )

    /**
     * A null content falls back to an empty string in the settings dialog.
     */
    data class PermissionHint(
        val title: String,
        val content: String?
    )

    class PermissionDescription(
        private val shouldFinishActivity: Boolean = false,
        private val customSettingsTip: JsLocationPermissionTipsBean? = null,
        private val jumpSettingsResult: (() -> Unit)? = null
    ) :
        OnPermissionDescription {
        // Set when the request starts and read at its end to measure how long the system took to
        // answer.
        private var requestStartTime = 0L
        // Read by the delayed popup coroutine so that a popup scheduled for a request that has
        // already finished is not shown.
        private var requestPermissionEnd = false
        private var tipsDialog: PermissionTipsDialog? = null

        // 此回调方法会在权限请求前执行
        override fun askWhetherRequestPermission(
            activity: Activity,
            requestList: List<IPermission>,
            continueRequestRunnable: Runnable,
            breakRequestRunnable: Runnable
        ) {
            // The request always goes ahead at once, with no confirmation step before the system
            // prompt.
            continueRequestRunnable.run()
        }

        // 此回调方法会在权限请求时执行
        override fun onRequestPermissionStart(activity: Activity, requestList: List<IPermission>) {
            requestStartTime = System.currentTimeMillis()
            showPermissionTipsDialog(activity, requestList)

        }

        override fun onRequestPermissionEnd(
            activity: Activity,
            requestList: List<IPermission>
        ) {
            // This flag is set before the dismiss so that a popup still waiting in its 250 ms
            // delay sees it and skips showing.
            requestPermissionEnd = true
            tipsDialog?.dismiss()
            tipsDialog = null

            // For example, a prompt the system suppresses returns in about 100 ms, so 100 < 300
            // and the settings dialog appears. A user who reads the prompt for 2000 ms before
            // refusing gets no extra dialog.
            val deniedDuration = System.currentTimeMillis() - requestStartTime

            // 当用户点击不再提示权限拒绝后，系统就不会提示授权弹窗了，所以我们只能自己提示跳转授权页面
            if (XXPermissions.isDoNotAskAgainPermissions(activity, requestList) && deniedDuration < 300){
                // Only permissions still not granted are passed on, so the hint and the settings
                // page cover just what is missing.
                showJumpSettingDialog(activity, requestList.filter { !XXPermissions.isGrantedPermission(activity, it) }, customSettingsTip)
            }

        }

        private fun showPermissionTipsDialog(activity: Activity, permissions: List<IPermission?>) {
            // Only the first permission's hint is shown, even when several permissions are
            // requested together.
            val permission = permissions.first() ?: return

            // Closes any popup left from an earlier start before a new one is scheduled.
            tipsDialog?.dismiss()

            // 延迟 250 毫秒再显示权限说明弹窗，期间请求已结束则不再显示
            MainScope().launch {
                delay(250)
                // The activity may have finished during the delay, and showing a popup on it then
                // would fail.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    if (requestPermissionEnd) return@launch

                    val hint = permissionTipsMap[permission] ?: return@launch

                    tipsDialog = PermissionTipsDialog(activity, hint)
                    tipsDialog?.showPopupWindow()
                }
            }
        }

        private fun showJumpSettingDialog(activity: Activity, deniedList: List<IPermission>, customSettingsTip: JsLocationPermissionTipsBean? = null) {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // Without a map entry the method returns, so a customSettingsTip alone cannot make
            // this dialog appear.
            val hint = permissionTipsMap[deniedList.first()] ?: return

            // Each custom field overrides its default on its own, and a null field falls back to
            // the hint or the fixed text.
            val title = customSettingsTip?.alertTitle ?: hint.title
            val content = customSettingsTip?.tipMessage ?: hint.content ?: ""
            val confirmText = customSettingsTip?.confirmStr ?: "去设置开启"
            val cancelText = customSettingsTip?.cancelStr ?: "暂不开启"

           // On confirm, the permission settings page opens, and jumpSettingsResult runs when it
           // returns, whatever the user changed there.
           CommonConfirmDialog(
                activity, title, content, confirmText, cancelText, true, cancelClick = {
                    if (shouldFinishActivity) {
                        // Closing the page on cancel lets screens that cannot work without the
                        // permission leave.
                        activity.finish()
                    }
                }, confirmClick = {
                    XXPermissions.startPermissionActivity(activity, deniedList) { _, _ ->
                        jumpSettingsResult?.invoke()
                    }
                }
            ).showPopupWindow()
        }
    }
}
