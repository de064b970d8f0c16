package me.torvarex.app.bus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
inline fun <reified T : Any> ObserveEvent(
    tag: String? = null,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline onEvent: suspend (T) -> Unit
) {
    // Reified T is passed as a Class token, which is why the core is @PublishedApi internal rather
    // than private.
    ObserveEventCore(
        clazz = T::class.java,
        tag = tag,
        mode = AppBus.EventMode.NORMAL,
        minState = minState,
        onEvent = onEvent
    )
}

@Composable
inline fun <reified T : Any> ObserveSticky(
    tag: String? = null,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline onEvent: suspend (T) -> Unit
) {
    ObserveEventCore(
        clazz = T::class.java,
        tag = tag,
        mode = AppBus.EventMode.STICKY,
        minState = minState,
        onEvent = onEvent
    )
}

@Composable
inline fun <reified T : Any> ObserveOneShot(
    tag: String? = null,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline onEvent: suspend (T) -> Unit
) {
    ObserveEventCore(
        clazz = T::class.java,
        tag = tag,
        mode = AppBus.EventMode.ONE_SHOT,
        minState = minState,
        onEvent = onEvent
    )
}

/**
 * 核心收集逻辑
 */
@Composable
@PublishedApi
internal fun <T : Any> ObserveEventCore(
    clazz: Class<T>,
    tag: String?,
    mode: AppBus.EventMode,
    minState: Lifecycle.State,
    onEvent: suspend (T) -> Unit
) {
    val owner = LocalLifecycleOwner.current

    // Holds the latest lambda, so a recomposition with a new onEvent reaches the running collector
    // without restarting the effect or resubscribing.
    val currentOnEvent by rememberUpdatedState(onEvent)

    // Only owner, tag and mode restart collection; a changed clazz or minState is ignored until
    // one of these keys changes.
    LaunchedEffect(owner, tag, mode) {
        // Collection is cancelled whenever the owner drops below minState, and AppBus.events is
        // called afresh each time it comes back.
        owner.repeatOnLifecycle(minState) {
            AppBus.events(clazz, tag, mode).collect { event ->
                currentOnEvent(event)
            }
        }
    }
}

inline fun <reified T : Any> LifecycleOwner.observeEvent(
    tag: String? = null,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline action: suspend (T) -> Unit
): Job {
    return observeEventCore(T::class.java, tag, AppBus.EventMode.NORMAL, minState, action)
}

inline fun <reified T : Any> LifecycleOwner.observeSticky(
    tag: String? = null,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline action: suspend (T) -> Unit
): Job {
    return observeEventCore(T::class.java, tag, AppBus.EventMode.STICKY, minState, action)
}

inline fun <reified T : Any> LifecycleOwner.observeOneShot(
    tag: String? = null,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline action: suspend (T) -> Unit
): Job {
    return observeEventCore(T::class.java, tag, AppBus.EventMode.ONE_SHOT, minState, action)
}

@PublishedApi
internal fun <T : Any> LifecycleOwner.observeEventCore(
    clazz: Class<T>,
    tag: String?,
    mode: AppBus.EventMode,
    minState: Lifecycle.State,
    action: suspend (T) -> Unit
): Job {
    // Cancelling the returned Job stops observation early; otherwise it ends when lifecycleScope
    // is cancelled on destroy.
    return lifecycleScope.launch {
        repeatOnLifecycle(minState) {
            AppBus.events(clazz, tag, mode).collect { event ->
                action(event)
            }
        }
    }
}
