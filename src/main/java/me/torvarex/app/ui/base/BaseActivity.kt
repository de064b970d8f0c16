/*
 * Base activity whose onCreate runs a fixed setup: edge-to-edge bars, route injection and a
 * portrait lock, then the hooks initData, initContentView, initView and startObserve, in that
 * order. It owns one loading dialog that is created lazily, reused by showLoading and dropped in
 * onDestroy. On API 34 and above it also pins the font scale to 1.0.
 */
package me.torvarex.app.ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import com.therouter.TheRouter
import me.torvarex.app.ui.dialog.CommonLoadingDialog
import me.torvarex.app.ui.dialog.base.ICommonLoadingDialog

/**
 * activity基类
 */
abstract class BaseActivity : AppCompatActivity() {

    private var loadingDialog: ICommonLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // 开启沉浸式
        enableEdgeToEdge(
            statusBarStyle = if (isStatusBarLight()) {
                SystemBarStyle.light(
                    Color.TRANSPARENT,
                    Color.TRANSPARENT
                )
            } else SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(
                Color.TRANSPARENT,
                Color.TRANSPARENT
            ),
        )
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate and before initData, so injected fields are already
        // set when the subclass hooks run.
        TheRouter.inject(this)
        // 锁定竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // initData runs before the layout is set, and startObserve runs last, after initView has
        // the views ready.
        initData(savedInstanceState)
        //set content view
        initContentView()
        initView(savedInstanceState)
        startObserve()
    }

    /**
     * 是否状态栏为亮色
     */
    protected open fun isStatusBarLight(): Boolean = true

    /**
     * 初始化数据
     */
    protected open fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * 初始化视图
     */
    protected open fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * 模版代码，设置contentView
     */
    @MainThread
    abstract fun initContentView()

    /**
     * The dialog is built only on the first call, using that first message; later calls pass the
     * new message to the same instance.
     */
    fun showLoading(message: String) {
        if (loadingDialog == null) {
            loadingDialog = provideLoadingDialog(message)
        }
        loadingDialog?.showLoading(message)
    }

    fun dismissLoading() {
        loadingDialog?.dismissLoading()
    }

    @CallSuper
    protected open fun startObserve() {
    }

    protected open fun provideLoadingDialog(message: String): ICommonLoadingDialog {
        return CommonLoadingDialog(this, message)
    }



    /**
     * The dialog is dismissed and released so it does not outlive this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
        loadingDialog = null
    }



    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        overrideFontScale(newBase) // 固定字体缩放为1.0，不跟随系统大字体
    }

    /**
     * With a non-null context on API 34 or above, fontScale is set to 1.0 and applied as an
     * override; otherwise the system font scale is kept.
     */
    private fun overrideFontScale(context: Context?) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val configuration: Configuration = context.resources.configuration
            configuration.fontScale = 1.0f
            applyOverrideConfiguration(configuration)
        }
    }
}
