// Stand-in for the carrier number-auth (one-key login) SDK (a sign-in service, not rebuilt): a
// process-wide simulated carrier network stands for the SIM. Environment checks, pre-login and
// login tokens are answered from it synchronously on the calling thread; each login token is a
// random id that numberForToken() turns back into the simulated phone number. No auth page is
// drawn: its state is recorded, and tests can tap its controls or open its privacy alert.
package com.mobile.auth.gatewayauth

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.mobile.auth.gatewayauth.model.TokenRet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

interface TokenResultListener {
    fun onTokenSuccess(json: String)
    fun onTokenFailed(json: String)
}

interface PreLoginResultListener {
    fun onTokenSuccess(vendor: String?)
    fun onTokenFailed(vendor: String?, msg: String?)
}

fun interface AuthUIControlClickListener {
    fun onClick(code: String, context: Context?, json: String)
}

class PnsReporter {
    var loggerEnabled = true
        private set
    var uploadEnabled = true
        private set

    fun setLoggerEnable(enable: Boolean) { loggerEnabled = enable }
    fun setUploadEnable(enable: Boolean) { uploadEnabled = enable }
}

class PhoneNumberAuthHelper private constructor() {
    val reporter = PnsReporter()
    private var listener: TokenResultListener? = null
    private var sdkInfo: String? = null
    private var clickListener: AuthUIControlClickListener? = null
    private var pageContext: Context? = null
    private val registeredViews = LinkedHashMap<String, AuthRegisterViewConfig>()
    private val privacyXmlConfigs = ArrayList<AuthRegisterXmlConfig>()
    private val flags = HashMap<String, Boolean>()

    var uiConfig: AuthUIConfig? = null
        private set
    var isLoginPageShown = false
        private set
    var isPrivacyPageShown = false
        private set
    val authRegisterViews: Map<String, AuthRegisterViewConfig> get() = registeredViews
    /** Page switches by method name, e.g. pageFlags["expandAuthPageCheckedScope"]. */
    val pageFlags: Map<String, Boolean> get() = flags

    fun setAuthSDKInfo(info: String) { sdkInfo = info }
    fun setAuthListener(listener: TokenResultListener?) { this.listener = listener }
    fun setAuthUIConfig(config: AuthUIConfig) { uiConfig = config }
    fun setUIClickListener(listener: AuthUIControlClickListener) { clickListener = listener }
    fun closeAuthPageReturnBack(enable: Boolean) { flags["closeAuthPageReturnBack"] = enable }
    fun setAuthPageUseDayLight(enable: Boolean) { flags["setAuthPageUseDayLight"] = enable }
    fun expandAuthPageCheckedScope(enable: Boolean) { flags["expandAuthPageCheckedScope"] = enable }
    fun keepAuthPageLandscapeFullSreen(enable: Boolean) { flags["keepAuthPageLandscapeFullSreen"] = enable }

    fun addAuthRegistViewConfig(id: String, config: AuthRegisterViewConfig) { registeredViews[id] = config }
    fun removeAuthRegisterViewConfig() = registeredViews.clear()
    fun addPrivacyRegisterXmlConfig(config: AuthRegisterXmlConfig) { privacyXmlConfigs += config }
    fun removePrivacyRegisterXmlConfig() = privacyXmlConfigs.clear()

    /** Why [current] can't authenticate, or null when it can. */
    private fun failure(current: Carrier?): TokenRet? = when {
        sdkInfo.isNullOrBlank() -> TokenRet(CODE_SDK_INFO_INVALID, "auth SDK info was not set")
        current == null -> TokenRet(CODE_NO_CARRIER, "no carrier network available")
        else -> null
    }

    fun checkEnvAvailable(type: Int) {
        val l = listener ?: return
        val current = carrier
        val failure = failure(current)
        if (failure != null || current == null) l.onTokenFailed(failure!!.toJsonString())
        else l.onTokenSuccess(TokenRet(CODE_ENV_AVAILABLE, "carrier network available", vendorName = current.vendor).toJsonString())
    }

    fun accelerateLoginPage(timeout: Int, listener: PreLoginResultListener) {
        val current = carrier
        val failure = failure(current)
        if (failure != null) listener.onTokenFailed(current?.vendor, failure.toJsonString())
        else listener.onTokenSuccess(current?.vendor)
    }

    /** Opens the (undrawn) auth page and, as if its login button were tapped, answers with a token. */
    fun getLoginToken(context: Context, timeout: Int) {
        val l = listener ?: return
        val current = carrier
        val failure = failure(current)
        if (failure != null || current == null) {
            l.onTokenFailed(failure!!.toJsonString())
            return
        }
        pageContext = context
        isLoginPageShown = true
        nextTokenFailure?.let {
            nextTokenFailure = null
            l.onTokenFailed(TokenRet(it, "token request failed").toJsonString())
            return
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = current.number
        l.onTokenSuccess(TokenRet(CODE_TOKEN_SUCCESS, "token issued", token, current.vendor).toJsonString())
    }

    fun quitPrivacyPage() { isPrivacyPageShown = false }

    fun quitLoginPage() {
        isPrivacyPageShown = false
        isLoginPageShown = false
        pageContext = null
    }

    /** Test hook: a tap on the auth page control [code], handed to the click listener. */
    fun simulateUIClick(code: String, json: String = "{}") {
        clickListener?.onClick(code, pageContext, json)
    }

    /** Test hook: opens the privacy alert, inflating each registered layout and handing it to its delegate. */
    fun simulatePrivacyAlert(): List<View> {
        val context = pageContext ?: return emptyList()
        isPrivacyPageShown = true
        return privacyXmlConfigs.map { config ->
            LayoutInflater.from(context).inflate(config.layoutId, null).also { config.delegate.onViewCreated(it) }
        }
    }

    private class Carrier(val number: String, val vendor: String)

    companion object {
        const val SERVICE_TYPE_LOGIN = 2
        const val CODE_TOKEN_SUCCESS = "600000"
        const val CODE_NO_CARRIER = "600008"
        const val CODE_SDK_INFO_INVALID = "600017"
        const val CODE_ENV_AVAILABLE = "600024"

        @Volatile private var carrier: Carrier? = null
        @Volatile private var nextTokenFailure: String? = null
        private var instance: PhoneNumberAuthHelper? = null
        private val tokens = ConcurrentHashMap<String, String>()

        fun getInstance(context: Context, listener: TokenResultListener?): PhoneNumberAuthHelper = synchronized(this) {
            (instance ?: PhoneNumberAuthHelper().also { instance = it }).also { if (listener != null) it.listener = listener }
        }

        /** Test hook: the carrier network the device is on and the number it stands for; null = none. */
        fun simulateCarrier(number: String?, vendor: String = "CMCC") {
            carrier = number?.let { Carrier(it, vendor) }
        }

        /** Test hook: the next getLoginToken opens the page and then fails with [code] instead of issuing a token. */
        fun failNextLoginToken(code: String) {
            nextTokenFailure = code
        }

        /** The phone number a token from getLoginToken was issued for, or null for an unknown token. */
        fun numberForToken(token: String): String? = tokens[token]
    }
}
