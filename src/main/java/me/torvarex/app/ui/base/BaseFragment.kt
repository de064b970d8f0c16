/*
 * Base fragment that inflates its view through initContentView and then, in onViewCreated, calls
 * initData, initView and startObserve in order. lazyLoadData runs only on the first onResume,
 * guarded by isLoaded. The loading dialog is created on demand and released in onDestroyView, so
 * it follows the view's lifetime rather than the fragment's.
 */
package me.torvarex.app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import me.torvarex.app.ui.dialog.CommonLoadingDialog
import me.torvarex.app.ui.dialog.base.ICommonLoadingDialog

/**
 * 基类的Fragment
 */
abstract class BaseFragment : Fragment() {

    private var loadingDialog: ICommonLoadingDialog? = null

    /**
     * This flag is never reset in onDestroyView, so lazyLoadData runs once per fragment instance
     * even if the view is recreated.
     */
    private var isLoaded = false

    protected abstract fun initContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initContentView(inflater, container, savedInstanceState)
    }

    protected open fun initData() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView(view)
        startObserve()
    }

    protected open fun initView(view: View) {

    }

    /**
     * 模版代码，Fragment首次onResume时调用一次
     */
    protected open fun lazyLoadData() {

    }

    @CallSuper
    protected open fun startObserve() {
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // 满足条件，执行懒加载数据的方法
            lazyLoadData()
            isLoaded = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissLoading()
        loadingDialog = null
    }

    fun showLoading(message: String) {
        if (loadingDialog == null) {
            loadingDialog = provideLoadingDialog(message)
        }
        loadingDialog?.showLoading(message)
    }

    /**
     * The dialog is built on requireActivity(), so the fragment must be attached when showLoading
     * first runs.
     */
    protected open fun provideLoadingDialog(message: String): ICommonLoadingDialog {
        return CommonLoadingDialog(requireActivity(), message)
    }

    fun dismissLoading() {
        loadingDialog?.dismissLoading()
    }
}
