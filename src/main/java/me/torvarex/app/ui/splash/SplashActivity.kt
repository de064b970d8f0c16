/*
 * Runs app startup behind the system splash screen and passes launch intents to XInstall. On first
 * run a privacy dialog is shown: accepting saves the choice, initializes the app and one-key
 * login, then checks for updates, while declining closes the task. Later runs go straight to the
 * update check and wait one second first. With no update, loginOrHome opens SMS login or home
 * depending on the saved token. With an update, an update dialog is shown and given loginOrHome as
 * its callback.
 */
package me.torvarex.app.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.xinstall.XInstall
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import me.torvarex.app.App
import me.torvarex.app.common.ext.launch
import me.torvarex.app.navigation.LoginNav
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.network.entity.UpdateInfoBean
import me.torvarex.app.ui.dialog.PrivacyDialog
import me.torvarex.app.ui.dialog.UpdateDialog
import me.torvarex.app.utils.AppUpdateManager
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.OneKeyLoginHelper

@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {
  @Inject
  lateinit var updateManager: AppUpdateManager

  private var privacyDialog: PrivacyDialog? = null

  private var updateDialog: UpdateDialog? = null

  override fun initContentView() {
    setContent(content = ComposableSingletonsSplashActivity.emptyContent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The androidx splash-screen API requires this call before super.onCreate.
    this.installSplashScreen()
    super.onCreate(savedInstanceState)
    XInstall.saveInfoAndByLauncherActivityAndIntent(this, getIntent())
    doBusiness()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Intents that reach the running activity are also passed on, not only the one from onCreate.
    XInstall.saveInfoAndByLauncherActivityAndIntent(this, intent)
  }

  private fun doBusiness() {
    // Defaults to true, so a fresh install with no stored value shows the privacy dialog.
    val needShowDisclaimer = KVUtils.getBoolean("need_show_disclaimer", true)
    if (needShowDisclaimer) {
      showPrivacyDialog()
    } else {
      OneKeyLoginHelper.initInstance(this)
      launch {
        val result = updateManager.checkUpdate(this)
        // If first is true but second is null, neither branch acts and the activity stays on the
        // splash.
        if (!result.first) {
          delay(1000)
          this@SplashActivity.loginOrHome()
        } else {
          result.second?.let {
            this@SplashActivity.showUpdateDialog(it)
          }
        }
      }
    }
  }

  private fun loginOrHome() {
    // An empty or whitespace-only token counts as logged out.
    if (KVUtils.getToken().isBlank()) {
      NavTask(LoginNav::class.java).context(this).create().smsLogin()
    } else {
      // NEW_TASK with CLEAR_TASK drops any existing back stack, so home becomes the task root.
      NavTask(MainNav::class.java).context(this)
        .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .create()
        .home()
    }
    this@SplashActivity.finishAfterTransition()
  }

  private suspend fun showUpdateDialog(updateInfoBean: UpdateInfoBean) {
    // Runs on the main dispatcher so the popup is built and shown on the UI thread, whatever
    // dispatcher the calling coroutine uses.
    withContext(Dispatchers.Main) {
      updateDialog = UpdateDialog(this@SplashActivity, updateInfoBean, updateManager, ::loginOrHome)
      updateDialog?.showPopupWindow()
    }
  }

  private fun showPrivacyDialog() {
    val activity = this
    // The first callback clears the disclaimer flag and starts the same startup path as
    // doBusiness, but without the one-second delay.
    privacyDialog = PrivacyDialog(this, {
      KVUtils.putBoolean("need_show_disclaimer", false)
      App.instance.init()
      OneKeyLoginHelper.initInstance(activity)
      activity.launch {
        val result = activity.updateManager.checkUpdate(this)
        if (!result.first) {
          activity.loginOrHome()
        } else {
          result.second?.let {
            activity.showUpdateDialog(it)
          }
        }
      }
    }, {
      // The second callback ends the activity and removes its task from recents.
      activity.finishAndRemoveTask()
    })
    privacyDialog?.showPopupWindow()
  }
}
