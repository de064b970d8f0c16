/*
 * Hosts the developer options screen by reading the current environment, custom web host and dev
 * info once, then rendering DevOptionsScreen with a save callback. Saving stores the settings and
 * shows a dialog, and confirming that dialog relaunches the app and kills the current process.
 */
package me.torvarex.app.ui.user.dev

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process

import androidx.activity.compose.setContent
import androidx.compose.runtime.remember

import me.torvarex.app.ui.base.BaseActivity
import me.torvarex.app.ui.dialog.CommonConfirmDialog
import me.torvarex.app.utils.AppEnvironment
import me.torvarex.app.utils.Env
import me.torvarex.app.utils.KVUtils

class DevOptionsActivity : BaseActivity() {

    /**
     * Built lazily, so the dialog is only created on the first save.
     */
    private val popup: CommonConfirmDialog by lazy {
        CommonConfirmDialog(
            this,
            title = "配置已保存",
            content = "重启以生效",
            confirmClick = {
                this.restartApplication(this)
            }
        )
    }

    override fun initContentView() {
        val initialEnv = Env.getEnv()
        val initialHost = Env.getCustomWebHost()
        val devInfo = Env.getDevInfo()

        setContent {
            // The keys are the environment read before setContent and the activity, so the
            // callback is created once rather than on every recomposition.
            val onSaveConfig: (AppEnvironment, String) -> Unit = remember(initialEnv.ordinal, this) {
                { selectedEnv, webUrl ->
                    // Switching environment invalidates the stored user session
                    if (initialEnv != selectedEnv) {
                        Env.saveEnv(selectedEnv)
                        KVUtils.remove("user_info")
                    }
                    // The custom host is stored on every save, even when it is unchanged.
                    Env.saveCustomWebHost(webUrl)
                    popup.showPopupWindow()
                }
            }

            DevOptionsScreen(
                initialEnvironment = initialEnv,
                initialCustomH5Host = initialHost,
                devInfo = devInfo,
                onSave = onSaveConfig
            )
        }
    }

    private fun restartApplication(context: Context) {
        val packageManager: PackageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        // If the package has no launch intent, confirming the dialog does nothing.
        if (intent != null) {
            val componentName = intent.component
            // Builds an intent that starts the launch activity as the root of a fresh task.
            val restartIntent = Intent.makeRestartActivityTask(componentName)
            context.startActivity(restartIntent)
            // Killing the current process ends the old in-memory state, so the relaunched activity
            // starts with the saved settings.
            Process.killProcess(Process.myPid())
        }
    }

}
