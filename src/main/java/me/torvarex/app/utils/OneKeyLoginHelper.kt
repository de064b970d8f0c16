/*
 * Runs a one-tap phone-number login through a single PhoneNumberAuthHelper that is created lazily
 * and kept in one shared field. initInstance creates and configures the helper once and starts
 * prefetching. tryShowOneKeyLogin then installs a temporary listener and calls checkEnvAvailable.
 * When that check answers with code 600024, the listener is switched to the caller's, the
 * animation view, UI config and click handler are registered, and getLoginToken opens the auth
 * page. Any other answer is passed to the caller as a failure. closePage removes the registrations
 * and listener but keeps the helper instance.
 */
package me.torvarex.app.utils

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import me.torvarex.app.R
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.ui.view.LoginAnimationView

object OneKeyLoginHelper {
    const val TAG = "AuthLogin"
    /**
     * Stays null until initInstance runs, and nothing shown resets it. Every use goes through a
     * safe call, so each method does nothing while it is null.
     */
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    //单例初始化SDK
    fun initInstance(context: Context) {
        // The guard makes repeated calls reuse the first helper and its settings instead of
        // creating and configuring a new one.
        if (mPhoneNumberAuthHelper == null) {
            mPhoneNumberAuthHelper =
                PhoneNumberAuthHelper.getInstance(context, null)
            mPhoneNumberAuthHelper?.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
            //关闭日志及日志上传
            mPhoneNumberAuthHelper?.reporter?.setLoggerEnable(false)
            mPhoneNumberAuthHelper?.reporter?.setUploadEnable(false)

            //加速拉取授权页面前的配置数据
            accelerateLoginPage()
        }
    }

    /**
     * The result of the flow reaches the caller only through resultListener. Failures come through
     * onTokenFailed, and after the page opens, whatever getLoginToken reports arrives there too.
     */
    fun tryShowOneKeyLogin(context: Context, resultListener: TokenResultListener) {
        if (mPhoneNumberAuthHelper == null) {
            initInstance(context)
        }
        //设置授权回调监听对象
        mPhoneNumberAuthHelper?.setAuthListener(object : TokenResultListener {
            // This temporary listener only handles the answer to the checkEnvAvailable call at the
            // end of this method.
            override fun onTokenSuccess(json: String) {
                val ret = TokenRet.fromJson(json)
                // Only code 600024 goes on to open the page. Any other code that arrives as a
                // success is handed to the caller as a failure, with the raw JSON.
                if ("600024" == ret.code) {
                    LogUtils.dTag(TAG, ret.msg)

                    //构建视频动画窗口
                    addVideoPlayer(context)
                    // The listener is swapped before getLoginToken runs, so the page's token
                    // results go straight to the caller rather than back into this handler.
                    mPhoneNumberAuthHelper?.setAuthListener(resultListener)
                    //设置授权界面的配置对象
                    mPhoneNumberAuthHelper?.setAuthUIConfig(createUIConfig())
                    mPhoneNumberAuthHelper?.closeAuthPageReturnBack(true)
                    //授权页不使用日间模式
                    mPhoneNumberAuthHelper?.setAuthPageUseDayLight(false)
                    //扩大授权页勾选框及协议提示的点击区域
                    mPhoneNumberAuthHelper?.expandAuthPageCheckedScope(true)
                    //横屏时保持授权页全屏
                    mPhoneNumberAuthHelper?.keepAuthPageLandscapeFullSreen(true)
                    //判断手机终端是否支持一键登录
                    mPhoneNumberAuthHelper?.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
                    //设置授权页面点击监听回调
                    mPhoneNumberAuthHelper?.setUIClickListener { code, context, json ->
                        when (code) {
                            "700001" ->
                                closePage()

                            "700004", "700009" -> {
                                // For codes 700004 and 700009, name and url come from the click
                                // JSON and open in WebNav. This branch requires both fields and
                                // the context to be non-null.
                                val name = JsonUtils.getString(json, "name")
                                val url = JsonUtils.getString(json, "url")
                                val nav = Navigators.with(context!!, WebNav::class.java).create()
                                nav.web(url!!, name!!, true)
                            }
                        }
                    }
                    //拉起授权页面
                    mPhoneNumberAuthHelper?.getLoginToken(
                        context,
                        2000
                    )
                } else {
                    // Clearing the listener after reporting means a later SDK callback cannot
                    // reach this caller again.
                    resultListener.onTokenFailed(json)
                    mPhoneNumberAuthHelper?.setAuthListener(null)
                    LogUtils.dTag(TAG, "onTokenFailed: $json")
                }
            }

            // The failure path is the same as for a non-600024 code: forward the JSON to the
            // caller, then detach the listener.
            override fun onTokenFailed(json: String) {
                resultListener.onTokenFailed(json)
                mPhoneNumberAuthHelper?.setAuthListener(null)
                LogUtils.dTag(TAG, "onTokenFailed: $json")
            }
        })
        // This call starts the whole flow, and its answer arrives in the listener set just above.
        // That listener must therefore be installed first.
        mPhoneNumberAuthHelper?.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
    }


    //加速授权页的拉起
    fun accelerateLoginPage() {
        // Prefetching uses a 1000 timeout, and its outcome is only logged. A failed prefetch does
        // not stop tryShowOneKeyLogin from running its own environment check.
        mPhoneNumberAuthHelper?.accelerateLoginPage(
            1000,
            object : PreLoginResultListener {
                override fun onTokenSuccess(vendor: String?) {
                    LogUtils.dTag(TAG, "预取号成功: $vendor")
                }

                override fun onTokenFailed(vendor: String?, msg: String?) {
                    LogUtils.dTag(TAG, "预取号失败: $vendor,$msg")
                }
            })
    }

    /**
     * Each call builds a new LoginAnimationView on the given context and registers it under the
     * name animContainer with root view id 0.
     */
    private fun addVideoPlayer(context: Context) {
        // Earlier registrations are removed first, so repeated shows start from an empty set
        // instead of adding another animation view.
        mPhoneNumberAuthHelper?.removeAuthRegisterViewConfig()
        // 动画View
        mPhoneNumberAuthHelper?.addAuthRegistViewConfig(
            "animContainer", AuthRegisterViewConfig.Builder()
                .setView(LoginAnimationView(context))
                .setRootViewId(0)
                .build()
        )
    }

    /**
     * Besides returning the style, this registers the custom privacy layout on the helper as a
     * side effect. It must therefore run while the helper exists and before the page opens.
     */
    private fun createUIConfig(): AuthUIConfig {
        mPhoneNumberAuthHelper?.removePrivacyRegisterXmlConfig()
        //添加自定义协议弹窗
        mPhoneNumberAuthHelper?.addPrivacyRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.ld_dialog_login_custom_no_agree, object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {
                        // The close button in the custom layout leaves only the privacy page, not
                        // the login page.
                        view.findViewById<TextView>(R.id.tv_close).setOnClickListener {
                            mPhoneNumberAuthHelper?.quitPrivacyPage()
                        }
                    }
                }).build()
        )
        // The screen is styled with its navigation bar, logo and slogan hidden. The number, login
        // button, switch-account text and privacy row are placed with the _B offsets 345, 275, 235
        // and 54, listed here in that order. Moving one of them may require changing its
        // neighbours.
        val builder = AuthUIConfig.Builder()
            .setStatusBarColor(Color.TRANSPARENT)
            .setNavHidden(true)
            .setNavReturnHidden(true)
            .setLogoHidden(true)
            .setSloganHidden(true)
        //授权页号码栏样式配置
        builder.setNumberColor(ColorUtils.getColor(R.color.color_000000))
            .setNumberSizeDp(24)
            .setNumFieldOffsetY_B(345)
            .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setNumberTypeface(Typeface.DEFAULT_BOLD)
        //授权页登录按钮样式配置
        builder.setLogBtnTextSizeDp(16)
            .setLogBtnText("本机号码登录")
            .setLogBtnTextColor(ColorUtils.getColor(R.color.color_FFFFFF))
            .setLogBtnWidth(260)
            .setLogBtnHeight(50)
            .setLogBtnOffsetY_B(275)
            .setLogBtnTypeface(Typeface.DEFAULT_BOLD)
            .setLogBtnBackgroundPath("bg_login_0f0d15_corner_80dp")
            .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
        //授权页切换账号按钮样式配置
        builder.setSwitchAccText("其他手机号码登录")
            .setSwitchAccTextColor(ColorUtils.getColor(R.color.color_555555))
            .setSwitchAccTextSizeDp(14)
            .setSwitchOffsetY_B(235)
        //授权页隐私栏样式配置
        builder.setAppPrivacyOne("《用户服务协议》", UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/agreement/user").build())
            .setAppPrivacyTwo("《隐私政策》", UrlBuilder.dynamic().path("/subPackages/ld-customer-user/pages/agreement/privacy").build())
            .setPrivacyOffsetY_B(54)
            .setAppPrivacyColor(
                ColorUtils.getColor(R.color.color_6D6A74),
                ColorUtils.getColor(R.color.color_000000)
            )
            .setPrivacyTextSizeDp(11)
            .setPrivacyBefore("已阅读并同意")
            .setUncheckedImgPath("ic_login_check_agree_no")
            .setCheckedImgPath("ic_login_check_agree")
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")

        // With the privacy alert enabled and auto-login on agree set, pressing the alert's confirm
        // button continues the login directly. No second tap on the main button is needed.
        builder.setPageBackgroundPath("ld_login_onekey_bg")
            .setAuthPageActIn("no_anim", "no_anim")
            .setAuthPageActOut("no_anim", "no_anim")
            .setBottomNavColor(Color.TRANSPARENT)
            .setLogBtnToastHidden(true)
            .setPrivacyAlertIsNeedShow(true)
            .setPrivacyAlertIsNeedAutoLogin(true)
            .setPrivacyAlertAlignment(Gravity.CENTER)
            .setPrivacyAlertBackgroundColor(ColorUtils.getColor(R.color.color_FFFFFF))
            .setPrivacyAlertCornerRadiusArray(intArrayOf(16, 16, 16, 16))
            .setPrivacyAlertMaskAlpha(0.5f)
            .setPrivacyAlertOneColor(ColorUtils.getColor(R.color.color_004992))
            .setPrivacyAlertTwoColor(ColorUtils.getColor(R.color.color_004992))
            .setPrivacyAlertThreeColor(ColorUtils.getColor(R.color.color_004992))
            .setPrivacyAlertOperatorColor(ColorUtils.getColor(R.color.color_004992))
            .setPrivacyAlertWidth(270)
            .setPrivacyAlertHeight(228)
            .setPrivacyAlertTitleOffsetY(22)
            .setPrivacyAlertTitleTextSize(15)
            .setPrivacyAlertTitleContent("用户协议及隐私保护")
            .setPrivacyAlertTitleColor(ColorUtils.getColor(R.color.color_000000_90))
            .setPrivacyAlertTitleTypeface(Typeface.DEFAULT_BOLD)
            .setPrivacyAlertBefore("为保障您的合法权益，请阅读并同意")
            .setPrivacyAlertBtnBackgroundImgPath("ld_0f0d15_corner_10dp")
            .setPrivacyAlertBtnTextColor(ColorUtils.getColor(R.color.color_FFFFFF))
            .setPrivacyAlertBtnTextSize(13)
            .setPrivacyAlertBtnContent("同意并登录")
            .setPrivacyAlertBtnWidth(270)
            .setPrivacyAlertBtnHeigth(40)
            .setPrivacyAlertBtnGrivaty(intArrayOf(0, 0))
            .setPrivacyAlertBtnHorizontalMargin(70)
            .setPrivacyAlertBtnVerticalMargin(18)
            .setPrivacyAlertCloseBtnShow(false)
            .setPrivacyAlertContentTextSize(13)
            .setPrivacyAlertContentColor(ColorUtils.getColor(R.color.color_004992))
            .setPrivacyAlertContentHorizontalMargin(21)
            .setPrivacyAlertContentVerticalMargin(14)
            .setPrivacyAlertContentAlignment(Gravity.CENTER)
            .setPrivacyAlertEntryAnimation("fade_in")
            .setPrivacyAlertExitAnimation("fade_out")

        // The page is locked to portrait, even though keepAuthPageLandscapeFullSreen was also set
        // earlier in the flow.
        builder.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        return builder.create()
    }

    //销毁监听对象及关闭Activity页面
    fun closePage() {
        // The order is: drop the registered animation view, detach the listener so no further
        // results reach the caller, then quit the page. Only the 700001 click code calls this in
        // the code shown.
        mPhoneNumberAuthHelper?.removeAuthRegisterViewConfig()
        mPhoneNumberAuthHelper?.setAuthListener(null)
        mPhoneNumberAuthHelper?.quitLoginPage()
    }
}
