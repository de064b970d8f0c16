/*
 * Shared app helpers cover date formatting, lifecycle-bound coroutine launching, app-wide toasts
 * (shown at once or after a delay on a main-thread scope), logout, and context and activity
 * utilities. logoutUser reads Hilt entry points from the application, fires a server logout,
 * clears stored tokens and the web disk cache, restarts the task at SMS login and logs out of
 * messaging. The file-level isLoggingOut flag turns later logout calls into no-ops until
 * resetLogoutState clears it.
 */
package me.torvarex.app.common.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.Utils
import com.just.agentweb.AgentWebConfig
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.torvarex.app.di.accessor.ApiServiceAccessor
import me.torvarex.app.di.accessor.MsgManagerAccessor
import me.torvarex.app.navigation.LoginNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.SingleToast

/**
 * Set by the first logoutUser call and cleared only by resetLogoutState.
 */
private val isLoggingOut = AtomicBoolean(false)

fun LocalDateTime.formatMaxTwoDecimals(format: String = "yyyy-MM-dd HH:mm:ss"): String {
    return format(DateTimeFormatter.ofPattern(format))
}

fun LocalDate.formatMaxTwoDecimals(format: String = "yyyy-MM-dd"): String {
    return format(DateTimeFormatter.ofPattern(format))
}

fun LifecycleOwner.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) {
    // Fragments use the view lifecycle, so the coroutine is cancelled at onDestroyView; reading
    // viewLifecycleOwner when the fragment has no view throws.
    if (this is Fragment) {
        this.viewLifecycleOwner.lifecycleScope.launch(context, start, block)
    } else {
        this.lifecycleScope.launch(context, start, block)
    }
}

fun singleToast(text: CharSequence) {
    if (text.isNotEmpty()) Utils.getApp().let { context -> SingleToast.show(context, text) }
}

fun singleToastDelay(text: CharSequence, delayMs: Long = 300) {
    if (text.isNotEmpty()) {
        // Each call creates a new MainScope on the main dispatcher, and nothing here cancels it.
        MainScope().launch {
            delay(delayMs)
            Utils.getApp().let { context -> SingleToast.show(context, text) }
        }
    }
}

fun singleToast(resId: Int) {
    Utils.getApp().let { context -> SingleToast.show(context, resId) }
}

fun singleToastDelay(resId: Int, delayMs: Long = 300) {
    MainScope().launch {
        delay(delayMs)
        Utils.getApp().let { context -> SingleToast.show(context, resId) }
    }
}


fun netErrorToast(code: Int, msg: String) {
    // Codes -100 and 0 show nothing; -99 shows the message with no number, and 404 shows "msg
    // 404".
    if (code != -100 && code != 0) {
        val code = if (code != -99) code else ""
        singleToast("$msg $code")
    }
}

// 清除所有存储的用户信息和状态
fun logoutUser(msg: String = "") {
    // Only the first caller since the last reset wins the compare-and-set; concurrent or repeated
    // callers get false and skip everything.
    if (isLoggingOut.compareAndSet(false, true)) {
        val appCtx = Utils.getApp()
        // 获取 ApiService
        val apiService = EntryPointAccessors.fromApplication(
            appCtx,
            ApiServiceAccessor::class.java
        ).apiService

        // 获取 MsgManager
        val messageManager = EntryPointAccessors.fromApplication(
            appCtx,
            MsgManagerAccessor::class.java
        ).IMManager
        MainScope().launch {
            // Any failure is swallowed, and local cleanup continues without waiting for the
            // server.
            runCatching { apiService.logout() }
        }
        // An empty msg shows no toast.
        singleToastDelay(msg, 300)
        KVUtils.remove("user_info")
        KVUtils.remove("user_token")
        KVUtils.remove("refresh_token")
        KVUtils.remove("user_token_last_refresh_time")
        AgentWebConfig.clearDiskCache(Utils.getApp())
        // NEW_TASK is needed to start from the application context; CLEAR_TASK drops the existing
        // back stack.
        val nav = NavTask(LoginNav::class.java)
            .context(appCtx)
            .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .create()
        nav.smsLogin()

        // 退出消息系统账号
        messageManager.logoutIM()
    }
}
fun resetLogoutState() {
    isLoggingOut.set(false)
}

/**
 * Loop up the context parent hierarchy for an Activity instance
 */
fun Context.findActivity(): Activity? {
    var ctx = this
    // Follows the baseContext chain and returns null once it reaches a context that is not a
    // wrapper.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/**
 * 关闭 Activity 且不显示转场动画
 */
fun Activity.finishWithoutAnimation() {
    // On Android 14 and later, the override is registered before finish; older versions apply
    // overridePendingTransition right after finish.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14+
        overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        finish()
    } else {
        finish()
        overridePendingTransition(0, 0)
    }
}
