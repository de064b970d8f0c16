/*
 * Adds a view model to BaseActivity and, in startObserve, turns its loadingState into showLoading
 * or dismissLoading calls; Default, the initial value, does nothing.
 */
package me.torvarex.app.ui.base

import androidx.annotation.CallSuper
import me.torvarex.app.common.ext.observe

/**
 * 有mvvm的基类activity
 */
abstract class BaseVMActivity<VM: BaseViewModel> : BaseActivity() {

    protected abstract val mViewModel: VM

    @CallSuper
    override fun startObserve() {
        super.startObserve()
        mViewModel.loadingState.observe(this) { loadingBean ->
            when(loadingBean) {
                is LoadingInfo.Show -> showLoading(loadingBean.message)
                LoadingInfo.Dismiss -> dismissLoading()
                LoadingInfo.Default -> {}
            }
        }
    }
}
