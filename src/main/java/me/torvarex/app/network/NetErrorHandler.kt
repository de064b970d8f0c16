/*
 * Turns any Throwable from a network call into an ApiResult.Error carrying a numeric code and a
 * user-facing message, logging the exception message on the way. HTTP failures keep their status
 * code, while other failures get negative codes, and connection, timeout and unknown-host failures
 * share -99.
 */
package me.torvarex.app.network

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonParseException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import me.torvarex.app.R
import me.torvarex.app.ui.base.ApiResult

import retrofit2.HttpException

object NetErrorHandler {

    private const val TAG = "NetErrorHandler"

    fun handlerNetError(e: Throwable): ApiResult.Error {
        // Branches are tested top to bottom and the first matching type wins, so an exception that
        // is a subclass of more than one listed type takes the earlier branch's code; anything
        // unlisted falls to -3.
        val (code, message) = when (e) {
            is HttpException -> {
                Pair(e.code(), StringUtils.getString(R.string.network_error))
            }
            is JsonParseException -> {
                Pair(-1, StringUtils.getString(R.string.network_error))
            }
            is ConnectException -> {
                Pair(-99, StringUtils.getString(R.string.network_error))
            }
            is SSLException -> {
                Pair(-2, StringUtils.getString(R.string.network_error))
            }
            is SocketTimeoutException -> {
                // Only the timeout case uses fixed text instead of the network_error string
                // resource.
                Pair(-99, "网络连接超时")
            }
            is UnknownHostException -> {
                Pair(-99, StringUtils.getString(R.string.network_error))
            }
            else -> {
                Pair(-3, StringUtils.getString(R.string.network_error))
            }
        }
        // If the exception has no message, the template prints "null".
        LogUtils.dTag(TAG, "handlerNetError: ${e.message}")
        return ApiResult.Error(code, message)
    }
}
