package me.torvarex.app.ui.dialog.base

/**
 * 共享加载弹窗接口
 *
 * 支持显示加载框，并更新 message 内容，dismiss 当前加载框
 */
interface ICommonLoadingDialog {
    fun showLoading(message: String)
    /**
     * Replaces the text of the box opened by showLoading.
     */
    fun updateMessage(message: String)
    fun dismissLoading()
}
