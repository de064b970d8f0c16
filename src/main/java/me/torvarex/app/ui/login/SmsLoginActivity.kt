package me.torvarex.app.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.common.ext.observe
import me.torvarex.app.common.ext.observeForever
import me.torvarex.app.navigation.LoginNav
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.ProfileNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.OneKeyLoginHelper

@AndroidEntryPoint
class SmsLoginActivity : Hilt_SmsLoginActivity<SmsLoginViewModel>() {

    override val mViewModel: SmsLoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OneKeyLoginHelper.tryShowOneKeyLogin(this, object : TokenResultListener {
            override fun onTokenSuccess(json: String) {
                val tokenRet = TokenRet.fromJson(json)
                // Only code "600000" carries a usable token; other codes reaching this callback
                // are ignored.
                if ("600000" == tokenRet.code) {// 获取token成功
                    val token = tokenRet.token
                    mViewModel.getPhoneNumAndLogin(token)
                }
            }

            // On failure the one-key page is only closed; no error is reported here.
            override fun onTokenFailed(json: String) {
                OneKeyLoginHelper.closePage()
            }
        })
    }

    override fun initContentView() {
        setContent {
            SmsLoginScreen { mViewModel.sendVerificationCode(it) }
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.sendCodeRet.observe(this) {
            // Each code-send result opens the verification screen.
            NavTask(LoginNav::class.java).context(this@SmsLoginActivity).create().verify(it)
        }
        mViewModel.loginRet.observeForever {
            // A missing user info counts as not registered and goes to home.
            if (KVUtils.getUserInfo()?.registerFlag == true) {
                // NEW_TASK with CLEAR_TASK removes this activity from the back stack, so back
                // cannot return to login.
                NavTask(ProfileNav::class.java).context(this@SmsLoginActivity)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).create().profileGuide()
            } else {
                NavTask(MainNav::class.java).context(this@SmsLoginActivity)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).create().home()
            }
            // Runs after both SMS and one-key logins, closing the one-key page once navigation has
            // started.
            OneKeyLoginHelper.closePage()
        }
    }

}
