/*
 * Adds a view model to BaseFragment and, in startObserve, maps its loadingState to the fragment's
 * showLoading or dismissLoading; Default, the initial value, shows no dialog.
 */
package me.torvarex.app.ui.base

import androidx.annotation.CallSuper
import me.torvarex.app.common.ext.observe

/**
 * 有vm基类Fragment
 */
abstract class BaseVMFragment<VM: BaseViewModel> : BaseFragment(){

    protected abstract val mViewModel: VM

    @CallSuper
    override fun startObserve() {
        super.startObserve()
        mViewModel.loadingState.observe(this@BaseVMFragment) { loadingBean ->
            when(loadingBean) {
                is LoadingInfo.Show -> showLoading(loadingBean.message)
                LoadingInfo.Dismiss -> dismissLoading()
                LoadingInfo.Default -> {}
            }
        }
    }
}
