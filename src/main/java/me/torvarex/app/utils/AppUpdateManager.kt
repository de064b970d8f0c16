/*
 * Checks a remote config for a newer app version, downloads and installs the update package, and
 * opens an app market page for this app. checkUpdate reads the config and reports whether an
 * update applies; downloadApk streams the package to the downloads folder on an IO coroutine and
 * publishes Starting, Progress, then Success or Error through downloadApkStateFlow. A downloaded
 * package is installed only after its package name and signing certificates match the running app.
 * startMarket tries a chain of intents, from a specific market app down to a web page, with each
 * step running only when the previous startActivity throws.
 */
package me.torvarex.app.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.net.toUri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.hjq.device.compat.DeviceBrand
import com.hjq.permissions.permission.PermissionLists
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import me.torvarex.app.R
import me.torvarex.app.api.ApiService
import me.torvarex.app.api.UploadDownloadApiService
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.UpdateInfoBean

@Suppress("DEPRECATION")
@Singleton
class AppUpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val uploadDownloadApiService: UploadDownloadApiService,
) {
    /**
     * BRAND_MAP keys are upper-case manufacturer names, so toMarketNormal upper-cases
     * Build.MANUFACTURER before lookup; a manufacturer not in the map gets no target market
     * package.
     */
    private companion object {

        // 添加目标市场scheme前缀
        const val SCHEMA_URL = "market://details?id="


        /**
         * Android 市场映射表
         * 作用：根据设备品牌，对应品牌的应用市场
         */
        val BRAND_MAP = mapOf(
            // 华为
            "HUAWEI" to "com.huawei.appmarket",
            // 荣耀
            "HONOR" to "com.hihonor.appmarket",
            // OPPO
            "OPPO" to "com.heytap.market",
            // vivo
            "VIVO" to "com.bbk.appstore",
            // 小米
            "XIAOMI" to "com.xiaomi.market",
            // 联想
            "LENOVO" to "com.lenovo.leos.appstore",
            // 魅族
            "MEIZU" to "com.meizu.mstore",
            // 中兴
            "ZTE" to "zte.com.market",
            // 努比亚
            "NUBIA" to "com.nubia.neostore",
            // 一加（使用 OPPO 市场）
            "ONEPLUS" to "com.heytap.market"
        )

    }


    /**
     * Only this class writes the state; collectors see the read-only view below, and a Success
     * value is reused by the next downloadApk call to skip downloading again.
     */
    private val _downloadApkStateFlow = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadApkStateFlow: StateFlow<DownloadState> = _downloadApkStateFlow

    /**
     * Returns (true, info) when an update applies, (false, info) when not, and (false, null) when
     * the request, await or JSON parsing throws.
     */
    suspend fun checkUpdate(scope: CoroutineScope): Pair<Boolean, UpdateInfoBean?> {
        return try {
            val result = apiService.getConfigByKey("ANDROID_UPDATE_CONFIG")
                .asResult(scope)
                .awaitData()
            val updateInfo = GsonUtils.fromJson(result.sysContent, UpdateInfoBean::class.java)
            // A missing minVersion or latestVersion is compared as "0"; an update is flagged when
            // either comparison returns a negative number.
            val isUpdate = updateInfo.compareVersion(updateInfo.minVersion ?: "0") < 0 || updateInfo.compareVersion(updateInfo.latestVersion ?: "0") < 0
            Pair(isUpdate, updateInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.dTag("devtag", "checkUpdate: 更新检查失败 -- ${e.message}")
            Pair(false, null)
        }
    }


    /**
     * 下载并安装
     */
    @Throws(IOException::class)
    fun downloadApk(url: String) {
        // Reinstalls the earlier download only if it still passes the signature check; a file that
        // fails it falls through to a fresh download.
        if (_downloadApkStateFlow.value is DownloadState.Success) {
            // 已下载完成，直接安装
            val downloadedFile = (_downloadApkStateFlow.value as DownloadState.Success).file
            if (hasSameSignature(downloadedFile)) {
                installApk(downloadedFile)
                return
            }
        }
        // A random UUID in the name gives each attempt its own file, so a failed or rejected
        // earlier file never collides with the new one.
        val updateFile = File(PathUtils.getExternalDownloadsPath(), "torvarex_${UUID.randomUUID()}.apk")
        // Runs on the calling thread before the coroutine starts, so an IOException here reaches
        // the caller, as the Throws annotation declares.
        updateFile.createNewFile()

        // The launched job is not tied to any caller scope, so it keeps running after the caller
        // goes away.
        MainScope().launch(Dispatchers.IO) {
            _downloadApkStateFlow.emit(DownloadState.Starting)
            runCatching {
                val response = uploadDownloadApiService.downloadApkFile(url)
                // An unsuccessful response or a null body takes the elvis branch and throws, which
                // sends control to onFailure.
                response.takeIf { it.isSuccessful }?.body()?.let { body ->
                    // 状态更新的最小时间间隔
                    val progressTag = 100
                    var lastEmitTime = 0L
                    // contentLength is -1 when the server sends no length; the totalBytes > 0
                    // check below then skips every Progress emission.
                    val totalBytes = body.contentLength()
                    body.byteStream().use { inputStream ->
                        updateFile.outputStream().use { outputStream ->
                            val buffer = ByteArray(8 * 1024)
                            var totalReadBytes = 0L
                            var bytesRead = inputStream.read(buffer)
                            while (bytesRead >= 0) {
                                outputStream.write(buffer, 0, bytesRead)
                                totalReadBytes += bytesRead
                                if (totalBytes > 0) {
                                    // For example, 2,500,000 of 10,000,000 bytes gives 0.25; the
                                    // value is a 0 to 1 fraction, not a percentage.
                                    val percent = totalReadBytes.toFloat() / totalBytes.toFloat()
                                    val currentTime = System.currentTimeMillis()
                                    // 间隔大于一定值(progressTag)或下载完成时再通知
                                    if (currentTime - lastEmitTime > progressTag || totalReadBytes == totalBytes) {
                                        _downloadApkStateFlow.emit(DownloadState.Progress(percent))
                                        lastEmitTime = currentTime
                                    }
                                }
                                bytesRead = inputStream.read(buffer)
                            }
                        }
                    }
                } ?: throw RuntimeException("下载失败，网络异常")
                // Verifies the file after the stream closes; a mismatch throws so the failure path
                // deletes the file instead of installing it.
                if (!hasSameSignature(updateFile)) {
                    throw RuntimeException("安装包校验失败")
                }
            }.onSuccess {
                _downloadApkStateFlow.emit(DownloadState.Success(updateFile))
                // Success is emitted before install, so a denied install permission still leaves
                // the file for the next downloadApk call to reuse.
                installApk(updateFile)
            }.onFailure {
                // Deletes the partial or rejected file, emits Error with the cause, then shows a
                // toast on the main thread with its message or a default text.
                if (updateFile.exists()) {
                    updateFile.delete()
                }
                _downloadApkStateFlow.emit(DownloadState.Error(it))
                withContext(Dispatchers.Main) {
                    singleToast(it.message ?: "网络异常，更新失败")
                }
            }
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private fun hasSameSignature(apkFile: File): Boolean {
        // Returns false rather than throwing for an unreadable archive, another package name, a
        // missing or empty signature array, or any PackageManager exception.
        return try {
            val pm = context.packageManager
            val archiveInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archiveInfo.packageName != context.packageName) return false
            val installedInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archiveInfo.signatures ?: return false
            val installedSignatures = installedInfo.signatures ?: return false
            // Comparing sets makes the check ignore signature order; the archive must carry the
            // same certificates as the installed app.
            archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Requests the install-packages permission on the current top activity; installation starts
     * only from the granted callback, and denial just shows a toast.
     */
    private fun installApk(removeFile: File) {
        PermissionHelper.requestRuntimePermission(
            ActivityUtils.getTopActivity(),
            PermissionLists.getRequestInstallPackagesPermission(), onDenied = {
                singleToast("请允许安装应用权限")
            }) {
            AppUtils.installApp(removeFile)
        }
    }

    /**
     * Three brand checks route to one market package and a fourth to another, each URL with extra
     * query parameters; every other device uses the generic chain.
     */
    fun startMarket() {
        val packageName = context.packageName
        if (DeviceBrand.isOppo() || DeviceBrand.isOnePlus() || DeviceBrand.isRealMe()) {
            startTargetMarket(
                context,
                "${SCHEMA_URL}$packageName&caller=${packageName}&atd=true",
                "com.heytap.market"
            )
        } else if (DeviceBrand.isVivo()) {
            startTargetMarket(
                context,
                "${SCHEMA_URL}$packageName&th_name=need_comment",
                "com.bbk.appstore"
            )
        } else {
            toMarketNormal(context)
        }
    }

    /**
     * 普通通用方式跳转商店
     */
    private fun toMarketNormal(context: Context) {
        val uri = "market://details?id=${context.packageName}".toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // 指定应用市场包名
        BRAND_MAP[Build.MANUFACTURER.uppercase()]?.let {
            intent.setPackage(it)
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            toMarketNormalFallback(context)
        }
    }

    /**
     * Same market details URI without a target package, so any installed handler may open it;
     * failure moves on to a search by app name.
     */
    private fun toMarketNormalFallback(context: Context) {
        val uri = "market://details?id=${context.packageName}".toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            toMarketBySearch(context)
        }
    }

    /**
     * 无法打开目标市场时, 去搜索本应用
     */
    private fun toMarketBySearch(context: Context): Boolean {
        // Searches the market for the app label; if that throws, returns the browser result, so
        // true means some activity was started.
        try {
            val label = context.getString(R.string.app_name)
            val uri = "market://search?q=${label}".toUri()
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = uri
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            return openInBrowser(context)
        }
    }


    /**
     * Last step: opens a web page for this package in a browser, and on failure shows a toast and
     * returns false.
     */
    private fun openInBrowser(context: Context): Boolean {
        val uri = "http://a.app.qq.com/o/simple.jsp?pkgname=${context.packageName}"
        return try {
            val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            singleToast("无法打开应用市场或浏览器，请前往应用商店或应用宝进行更新")
            false
        }
    }

    /**
     * 根据市场应用包名，拼接url启动相应市场应用评分界面
     */
    private fun startTargetMarket(context: Context, url: String, marketPkgName: String?) {
        // Failure here skips the unpinned details attempt and goes straight to search; a null
        // marketPkgName leaves the intent unpinned.
        try {
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            if (marketPkgName != null) {
                intent.setPackage(marketPkgName)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            context.startActivity(intent)
        } catch (e: Exception) {
            toMarketBySearch(context)
        }
    }

    /**
     * 判断某个包名的应用是否安装
     */
    private fun isInstalled(packageName: String, context: Context): Boolean {
        // An empty name returns false without a lookup; NameNotFoundException leaves the result
        // false, while any other exception propagates.
        var isInstalled = false
        if (packageName.isEmpty()) {
            return false
        }
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            isInstalled = true
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return isInstalled
    }
}
