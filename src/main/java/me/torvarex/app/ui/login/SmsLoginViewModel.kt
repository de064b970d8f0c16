/*
 * Runs two login paths, a one-tap path that trades an access token for a phone number and an
 * SMS-code path, plus code sending. Each method builds an ApiService request, runs it through
 * asResult in viewModelScope and the shared loadingState, then on success saves the user info and
 * tokens to KVUtils and emits to a flow the screen observes; errors go to netErrorToast.
 */
package me.torvarex.app.ui.login

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.netErrorToast
import me.torvarex.app.common.ext.resetLogoutState
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.utils.KVUtils

@HiltViewModel
class SmsLoginViewModel @Inject constructor(
    private val apiService: ApiService
) : BaseViewModel() {

  /**
   * Signals a finished login; the payload is the current millisecond time, not data from the
   * response.
   */
  val loginRet = MutableSharedFlow<String>()
  val sendCodeRet = MutableSharedFlow<String>()
  val beginCountDown = MutableStateFlow(true)

  fun getPhoneNumAndLogin(token: String) {
    apiService.getPhoneNum(mapOf("accessToken" to token))
        .asResult(viewModelScope)
        .flatMapConcat {
          apiService.authLogin(mapOf(
              "userIdent" to it.phoneNumber,
              "code" to token,
              "clientCode" to "LAND_APP",
              "type" to "verifyMobile"
          ))
        }
        .bindLoading(loadingState)
        .collect {
          onSuccess {
            // Only these four response fields go into the saved UserInfo; the tokens are stored
            // separately below.
            KVUtils.saveUserInfo(UserInfo(birthday = it.birthday, genderType = it.genderType, nickname = it.nickname, registerFlag = it.registerFlag))
            KVUtils.saveToken(it.token)
            KVUtils.saveRefreshToken(it.refreshToken)
            loginRet.emit(System.currentTimeMillis().toString())
            resetLogoutState()
          }
          onError { code, msg ->
            netErrorToast(code, msg)
          }
        }
  }

  fun sendVerificationCode(phoneNumber: String) {
    apiService.sendVerificationCode(mapOf("mobile" to phoneNumber, "bizCode" to "SMS_NORMAL_CODE"))
        .asResult(viewModelScope)
        .bindLoading(loadingState)
        .collect {
          onSuccess {
            sendCodeRet.emit(phoneNumber)
            // beginCountDown starts true and a MutableStateFlow drops an equal value, so
            // collectors see no new value unless it was set false in between.
            beginCountDown.emit(true)
          }
          onError { code, msg ->
            netErrorToast(code, msg)
          }
        }
  }

  fun codeLogin(number: String, code: String) {
    // Uses the code the user typed, with type mobile rather than verifyMobile.
    apiService.authLogin(mapOf(
        "userIdent" to number,
        "code" to code,
        "clientCode" to "LAND_APP",
        "type" to "mobile"
    ))
        .asResult(viewModelScope)
        .bindLoading(loadingState, "登录中...")
        .collect {
          onSuccess {
            KVUtils.saveUserInfo(UserInfo(birthday = it.birthday, genderType = it.genderType, nickname = it.nickname, registerFlag = it.registerFlag))
            KVUtils.saveToken(it.token)
            KVUtils.saveRefreshToken(it.refreshToken)
            loginRet.emit(System.currentTimeMillis().toString())
            resetLogoutState()
          }
          onError { errorCode, msg ->
            netErrorToast(errorCode, msg)
          }
        }
  }

}
