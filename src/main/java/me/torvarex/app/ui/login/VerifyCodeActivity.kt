/*
 * Reads a phone number from the launching intent, shows the code-entry screen for it, and routes
 * the user onward once login succeeds. The screen's callbacks go to SmsLoginViewModel to send a
 * code, log in with the entered code, or end the resend countdown. The countdown state flows back
 * from beginCountDown into the screen. startObserve reacts to each loginRet emission by opening
 * the next screen.
 */
package me.torvarex.app.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.AndroidEntryPoint
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.observe
import me.torvarex.app.navigation.MainNav
import me.torvarex.app.navigation.ProfileNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.utils.KVUtils

@AndroidEntryPoint
class VerifyCodeActivity : Hilt_VerifyCodeActivity<SmsLoginViewModel>() {

    override val mViewModel: SmsLoginViewModel by viewModels()
    private var phoneNumber = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        phoneNumber = intent.getStringExtra("phoneNumber").orEmpty()
        // Without a phone number there is nothing to verify or send a code to, so the activity
        // closes.
        if (phoneNumber.isEmpty()) {
            finish()
        }
    }

    override fun initContentView() {
        setContent {
            val isStart by mViewModel.beginCountDown.collectAsStateWithLifecycle()
            VerifyCodeScreen(
                phoneNumber,
                isStart,
                onBack = {
                    finish()
                },
                onLogin = {
                    mViewModel.codeLogin(phoneNumber, it)
                },
                endCountDown = {
                    launch {
                        // Emitting false on beginCountDown ends the countdown shown on the screen;
                        // emit suspends, so it runs inside launch.
                        mViewModel.beginCountDown.emit(false)
                    }
                },
                onSendCode = {
                    mViewModel.sendVerificationCode(phoneNumber)
                },
            )
        }
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel.loginRet.observe(this) {
            // A stored user with registerFlag true goes to the profile guide; false or no stored
            // user goes home. Both paths clear the task, so Back cannot return to login.
            if (KVUtils.getUserInfo()?.registerFlag == true) {
                NavTask(ProfileNav::class.java)
                    .context(this@VerifyCodeActivity)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .create()
                    .profileGuide()
            } else {
                NavTask(MainNav::class.java)
                    .context(this@VerifyCodeActivity)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .create()
                    .home()
            }
        }
    }
}
