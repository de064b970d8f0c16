/*
 * Collects flows for UI code: observe forwards to observeRepeat, which ties collection to a
 * LifecycleOwner, while observeForever collects on one shared main-thread scope and returns a Job
 * the caller must cancel.
 */
package me.torvarex.app.common.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * SupervisorJob keeps one failing forever-collection from cancelling the others on this scope;
 * Main.immediate skips redispatch when already on the main thread.
 */
private val foreverScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/**
 * 业务侧统一使用这个方法，按 owner 的生命周期收集 Flow
 * @param owner LifecycleOwner (Fragment)
 * @param minState 最小存活状态，建议用 STARTED 或 RESUMED
 */
fun <T> Flow<T>.observe(
    owner: LifecycleOwner,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (T) -> Unit
) {
    this.observeRepeat(owner, minState, action)
}

fun <T> Flow<T>.observeRepeat(
    owner: LifecycleOwner,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend (T) -> Unit
) {
    owner.lifecycleScope.launch {
        // Collection is cancelled whenever the lifecycle drops below minState and started anew
        // each time it returns.
        owner.lifecycle.repeatOnLifecycle(minState) {
            collect { action(it) }
        }
    }
}

/**
 * 创建一个永久有效的收集，返回 Job，调用方需要手动管理 Job.cancel()
 */
fun <T> Flow<T>.observeForever(action: (T) -> Unit): Job {
    return foreverScope.launch {
        collect { action(it) }
    }
}
