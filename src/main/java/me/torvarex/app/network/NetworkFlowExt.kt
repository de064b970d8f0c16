/*
 * Turns raw API responses into ApiResult values and passes them, preceded by Loading, to a
 * RequestBuilder bound to a scope. Success carries the response data, while failures become Error
 * with code -100 for an expired token or -99 otherwise.
 */
package me.torvarex.app.network

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

import me.torvarex.app.common.ext.logoutUser
import me.torvarex.app.network.entity.ApiResponse
import me.torvarex.app.ui.base.ApiResult

internal fun <T> Flow<ApiResponse<T>>.internalAsResultFlow(): Flow<ApiResult<T>> {
    return this.map {
            if (it.isSuccess()) {
                ApiResult.Success(it.data())
            } else {
                // An expired token logs the user out before the error is reported
                if (it.isTokenExpired()) {
                    logoutUser(it.msg())
                    ApiResult.Error(code = -100, message = it.msg())
                } else {
                    ApiResult.Error(code = -99, message = it.msg())
                }
            }
        }
        .catch {
            // Cancellation is rethrown so that stopping the collector is not reported as a network
            // error.
            if (it !is CancellationException) {
                emit(NetErrorHandler.handlerNetError(it))
            } else {
                throw it
            }
        }
}

/**
 * onStart emits Loading before any mapped result, because it runs as soon as collection begins.
 */
fun <T> Flow<ApiResponse<T>>.asResult(scope: CoroutineScope) =
    RequestBuilder(
        this.internalAsResultFlow().onStart { emit(ApiResult.Loading) },
        scope
    )
