/*
 * Carries in-process events from posters to lifecycle-aware observers. Each post method builds a
 * Key from the event's runtime class and tag, then lazily creates the matching shared flow or
 * channel in one of three maps. events returns that same stream cast to T. The Compose and
 * LifecycleOwner helpers collect it inside repeatOnLifecycle, so collection pauses below minState
 * and restarts above it. Because the key is the exact runtime class, observing a supertype does
 * not receive subclass instances.
 */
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
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * In-process event bus. Events are keyed by their class and an optional tag, so the same class can
 * travel on several independent lines.
 */
object AppBus {

    enum class EventMode {
        /** Delivered only to observers collecting at the time of posting. */
        NORMAL,

        /** The last event is kept and replayed to every observer that starts later. */
        STICKY,

        /** Each event is delivered once, to one observer; it waits in the queue until one collects. */
        ONE_SHOT
    }

    /**
     * Data-class equality sends every post and observer with the same class and tag to one stream;
     * a null tag is its own line, apart from any named tag.
     */
    private data class Key(val type: Class<*>, val tag: String?)

    /**
     * The maps are separate, so a key posted in one mode is never seen by observers of another
     * mode.
     */
    private val normalFlows = ConcurrentHashMap<Key, MutableSharedFlow<Any>>()
    private val stickyFlows = ConcurrentHashMap<Key, MutableSharedFlow<Any>>()
    private val oneShotChannels = ConcurrentHashMap<Key, Channel<Any>>()

    // Boxed and primitive classes (Boolean::class.java vs a posted java.lang.Boolean) share a key.
    private fun keyOf(clazz: Class<*>, tag: String?) = Key(clazz.kotlin.javaObjectType, tag)

    /**
     * computeIfAbsent creates one stream per key even under concurrent calls; nothing here ever
     * removes an entry.
     */
    private fun normalFlow(key: Key) = normalFlows.computeIfAbsent(key) {
        /**
         * With no replay and no collectors, tryEmit drops the event. With collectors, up to 64
         * events buffer for slow ones, after which the oldest is discarded, so tryEmit never
         * suspends.
         */
        MutableSharedFlow(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    private fun stickyFlow(key: Key) = stickyFlows.computeIfAbsent(key) {
        // If postSticky(A) and then postSticky(B) run before anyone observes, a later observer
        // receives only B.
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    private fun oneShotChannel(key: Key) = oneShotChannels.computeIfAbsent(key) {
        // Unlimited capacity lets trySend queue every event until some collector receives it.
        Channel(Channel.UNLIMITED)
    }

    fun post(event: Any, tag: String? = null) {
        // tryEmit lets post be called from non-suspending code.
        normalFlow(keyOf(event.javaClass, tag)).tryEmit(event)
    }

    fun postSticky(event: Any, tag: String? = null) {
        stickyFlow(keyOf(event.javaClass, tag)).tryEmit(event)
    }

    fun postOneShot(event: Any, tag: String? = null) {
        oneShotChannel(keyOf(event.javaClass, tag)).trySend(event)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> events(clazz: Class<T>, tag: String? = null, mode: EventMode = EventMode.NORMAL): Flow<T> {
        // events(Int::class.java) maps to the java.lang.Integer key, which matches a posted Int.
        val key = keyOf(clazz, tag)
        val flow: Flow<Any> = when (mode) {
            EventMode.NORMAL -> normalFlow(key)
            EventMode.STICKY -> stickyFlow(key)
            // receiveAsFlow lets several collectors share the channel, and each element goes to
            // only one of them.
            EventMode.ONE_SHOT -> oneShotChannel(key).receiveAsFlow()
        }
        // Each value on a key's stream was posted with exactly that class, matching clazz.
        return flow.map { it as T }
    }
}

@Composable
inline fun <reified T : Any> ObserveEvent(
    tag: String? = null,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline onEvent: suspend (T) -> Unit
) {
    // Reified T supplies the class at the call site, so callers pass no Class object.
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

    // The running collector calls the newest onEvent after recomposition without restarting the
    // effect, which would resubscribe and replay sticky events.
    val currentOnEvent by rememberUpdatedState(onEvent)

    // Collection restarts only when owner, tag or mode changes; a new clazz or minState alone
    // keeps the old collection.
    LaunchedEffect(owner, tag, mode) {
        // While stopped, NORMAL events are lost, ONE_SHOT events wait in the channel, and STICKY
        // re-delivers the latest value on every restart.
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
    // Cancelling the returned Job stops observing before the owner is destroyed.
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
    // lifecycleScope is cancelled when the owner is destroyed, which ends the loop. Here, unlike
    // the Compose variant, action is captured once.
    return lifecycleScope.launch {
        repeatOnLifecycle(minState) {
            AppBus.events(clazz, tag, mode).collect { event ->
                action(event)
            }
        }
    }
}
