/*
 * View model holding loadingState, which the VM activity and fragment bases observe to show or
 * hide the loading dialog, and msgEvent for one-off events. The lifecycle overrides only call
 * super, leaving hooks for subclasses that are registered as lifecycle observers.
 */
package me.torvarex.app.ui.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * viewmodel基类
 */
open class BaseViewModel : ViewModel(), DefaultLifecycleObserver {

    /**
     * 加载状态
     */
    val loadingState = MutableStateFlow<LoadingInfo>(LoadingInfo.Default)

    /**
     * viewmodel事件
     */
    val msgEvent = MutableSharedFlow<EventMessage>()

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * loadingState is a StateFlow, so a second Show with the same message equals the current value
     * and is not emitted again.
     */
    fun showLoading(message: String) {
        loadingState.update { LoadingInfo.Show(message) }
    }

    fun dismissLoading() {
        loadingState.update { LoadingInfo.Dismiss }
    }

}
