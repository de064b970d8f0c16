// Stand-in for the XXPermissions library (not served): how one request runs. The system prompt and
// the settings pages are launched through the activity's ActivityResultRegistry (so any
// ComponentActivity, e.g. an AppCompatActivity, can host them with no extra fragment), and when
// they return every permission is checked again, so the lists report the device's real state.
package com.hjq.permissions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import com.hjq.permissions.permission.base.BasePermission
import com.hjq.permissions.permission.base.IPermission
import java.util.concurrent.atomic.AtomicInteger

internal class PermissionRequestFlow(
    private val context: Context,
    private val permissions: List<IPermission>,
    private val description: OnPermissionDescription,
    private val callback: OnPermissionCallback
) {

    /**
     * 1. Everything already granted (or nothing asked): the callback at once.
     * 2. No live activity to ask from: the callback at once with the current state.
     * 3. Otherwise description.askWhetherRequestPermission with the permissions not yet granted;
     *    on continue: onRequestPermissionStart, one system prompt for all runtime permissions, then
     *    each special permission's settings page in turn, then onRequestPermissionEnd and the
     *    callback; on break: the callback with the current state.
     */
    fun start() = onMain {
        val pending = permissions.filterNot { it.isGrantedPermission(context) }
        val activity = findActivity(context)
        if (pending.isEmpty() || activity == null || activity.isFinishing || activity.isDestroyed) {
            deliver()
            return@onMain
        }
        var decided = false
        description.askWhetherRequestPermission(
            activity,
            pending,
            Runnable { onMain { if (!decided) { decided = true; request(activity, pending) } } },
            Runnable { onMain { if (!decided) { decided = true; deliver() } } }
        )
    }

    private fun request(activity: Activity, pending: List<IPermission>) {
        description.onRequestPermissionStart(activity, pending)
        val runtimeNames = pending.filterNot { it.isSpecialPermission() }
            .flatMap { it.getRequestPermissionNames(activity) }
            .distinct()
        val specials = pending.filter { it.isSpecialPermission() }
        requestRuntime(activity, runtimeNames) {
            openSpecialPages(activity, specials.iterator()) {
                description.onRequestPermissionEnd(activity, pending)
                deliver()
            }
        }
    }

    private fun openSpecialPages(activity: Activity, rest: Iterator<IPermission>, done: () -> Unit) {
        while (rest.hasNext()) {
            val permission = rest.next()
            if (permission.isGrantedPermission(activity)) continue
            startForResult(activity, permission.getSettingsIntent(activity)) { openSpecialPages(activity, rest, done) }
            return
        }
        done()
    }

    private fun deliver() {
        val (granted, denied) = permissions.partition { it.isGrantedPermission(context) }
        callback.onResult(granted, denied)
    }

    companion object {
        private val keys = AtomicInteger()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        fun startSettingsPage(activity: Activity, permissions: List<IPermission>, callback: OnPermissionCallback?) = onMain {
            val only = permissions.singleOrNull()
            val intent = if (only != null && only.isSpecialPermission()) {
                only.getSettingsIntent(activity)
            } else {
                BasePermission.appDetailsIntent(activity)
            }
            startForResult(activity, intent) {
                val (granted, denied) = permissions.partition { it.isGrantedPermission(activity) }
                callback?.onResult(granted, denied)
            }
        }

        private fun onMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }

        private fun findActivity(context: Context): Activity? {
            var current: Context? = context
            while (current != null) {
                if (current is Activity) return current
                current = (current as? ContextWrapper)?.baseContext
            }
            return null
        }

        /** One system prompt for [names]; [done] runs when it closes (at once if nothing to ask). */
        private fun requestRuntime(activity: Activity, names: List<String>, done: () -> Unit) {
            if (names.isEmpty()) {
                done()
                return
            }
            launch(activity, ActivityResultContracts.RequestMultiplePermissions(), names.toTypedArray(), done)
        }

        /**
         * Opens [intent] and runs [done] when the user comes back. A page the device lacks falls
         * back to the app's details page; when neither opens, [done] runs at once.
         */
        private fun startForResult(activity: Activity, intent: Intent, done: () -> Unit) {
            val fallback = BasePermission.appDetailsIntent(activity)
            launch(activity, ActivityResultContracts.StartActivityForResult(), intent, done) {
                if (intent.action != fallback.action) {
                    launch(activity, ActivityResultContracts.StartActivityForResult(), fallback, done) { done() }
                } else {
                    done()
                }
            }
        }

        private fun <I, O> launch(
            activity: Activity,
            contract: ActivityResultContract<I, O>,
            input: I,
            done: () -> Unit,
            notFound: () -> Unit = done
        ) {
            val registry = (activity as? ComponentActivity)?.activityResultRegistry
            if (registry == null) {
                // A plain Activity gives no way to hear back; ask anyway and report what stands now.
                try {
                    when (input) {
                        is Intent -> activity.startActivity(input)
                        is Array<*> -> activity.requestPermissions(input.map { it as String }.toTypedArray(), 0)
                    }
                } catch (_: ActivityNotFoundException) {
                }
                done()
                return
            }
            lateinit var launcher: ActivityResultLauncher<I>
            launcher = registry.register("com.hjq.permissions#" + keys.incrementAndGet(), contract) {
                launcher.unregister()
                done()
            }
            try {
                launcher.launch(input)
            } catch (_: ActivityNotFoundException) {
                launcher.unregister()
                notFound()
            }
        }
    }
}
