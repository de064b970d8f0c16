/*
 * Extension helpers for Android views: dimming a view while it is pressed, debounced click
 * registration, coroutine waits tied to the view, text truncation with an ellipsis, and visibility
 * changes that fade in or out. The coroutine helpers work as a chain. postDelayed launches in the
 * view tree's lifecycle scope, suspends on awaitPost, then waits its delay and runs its block.
 * Each helper acts on a single view and keeps no shared state.
 */
package me.torvarex.app.utils

import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.coroutineScope
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

fun View.setPressState() = apply {
    // Setting isClickable makes the view keep receiving the touch sequence, so the UP or CANCEL
    // event arrives to restore alpha after DOWN has dimmed it.
    this.isClickable = true
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.3f
            MotionEvent.ACTION_UP -> v.alpha = 1f
            MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        // Returning false passes the event on to the view's own handling, so clicks still fire.
        false
    }
}

/**
 * Debounce Click Listener
 */
fun View.setSingleClickListener(onClick: View.OnClickListener, delayMillis: Long = 300) = apply {
    setOnClickListener(DebounceClickListener(onClick, delayMillis))
}

/**
 * delayMillis first variable
 * Debounce Click Listener
 */
fun View.setSingleClickListener(delayMillis: Long = 300, onClick: View.OnClickListener) = apply {
    setOnClickListener(DebounceClickListener(onClick, delayMillis))
}

suspend fun View.awaitPost() = suspendCancellableCoroutine<Unit> { continuation ->
    post {
        // The continuation resumes only once the action posted to the view's message queue runs;
        // the isActive check skips resuming one that was already cancelled.
        if (continuation.isActive) continuation.resume(Unit)
    }
}

inline fun <T : View> T.postDelayed(
    durationInMillis: Long,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    crossinline block: T.() -> Unit
): Job? {
    // Returns null and never runs block when the view has no lifecycle owner in its tree;
    // otherwise the job is cancelled along with that lifecycle's scope.
    return findViewTreeLifecycleOwner()?.run {
        lifecycle.coroutineScope.launch(dispatcher) {
            this@postDelayed.awaitPost()
            // The delay counts from when the posted action runs, not from the call.
            delay(durationInMillis)
            block()
        }
    }
}

/**
 * 设置最大字符文本
 * @param text 原始文本
 * @param maxLength 最大长度
 * @param replaceLast 是否替换最后一位，替换为'...'
 */
fun TextView.setTextMaxLength(text: String?, maxLength: Int, replaceLast: Boolean = true) {
    when {
        text.isNullOrEmpty() -> this.text = ""
        // Example: "abcdef" with maxLength 4 gives "abc..." when replaceLast is set and "abcd..."
        // otherwise; text exactly maxLength long is shown unchanged.
        text.length > maxLength -> {
            text.substring(0, maxLength).let {
                if (replaceLast) {
                    // Dropping one more character needs maxLength of at least 1 here.
                    it.substring(0, it.length - 1) + "..."
                } else it + "..."
            }.apply {
                this@setTextMaxLength.text = this
            }
        }
        else -> this.text = text
    }
}



/**
 * The view animates only when its visibility actually changes between VISIBLE and not visible; the
 * new value is assigned in onAnimationEnd, after the caller's listener has run.
 */
fun View.setVisibilityWithAnim(
    visibility: Int,
    duration: Long = 300,
    listener: Animation.AnimationListener? = null,
) {
    when (visibility) {
        View.VISIBLE -> {
            if (this.visibility != View.VISIBLE) {
                // The fade-in starts from 0.
                AlphaAnimation(0f, 1f).apply {
                    this.duration = duration
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                            listener?.onAnimationStart(animation)
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            listener?.onAnimationEnd(animation)
                            this@setVisibilityWithAnim.visibility = visibility
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                            listener?.onAnimationRepeat(animation)
                        }
                    })
                    interpolator = AccelerateDecelerateInterpolator()
                }.let {
                    this.startAnimation(it)
                }
            }
        }

        else -> {
            if (this.visibility == View.VISIBLE) {
                AlphaAnimation(1f, 0f).apply {
                    this.duration = duration
                    interpolator = AccelerateDecelerateInterpolator()
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                            listener?.onAnimationStart(animation)
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            listener?.onAnimationEnd(animation)
                            this@setVisibilityWithAnim.visibility = visibility
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                            listener?.onAnimationRepeat(animation)
                        }

                    })
                }.let {
                    this.startAnimation(it)
                }
            } else {
                // A switch between two hidden states, such as INVISIBLE to GONE, happens at once
                // with no animation.
                this.visibility = visibility
            }
        }
    }
}
