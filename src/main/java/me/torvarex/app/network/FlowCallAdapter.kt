package me.torvarex.app.network

import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Runs a Retrofit call when the flow is collected and emits the body (isBody) or the whole
 * Response. With async the call is enqueued on OkHttp's dispatcher, else it runs on Dispatchers.IO.
 * A non-2xx answer fails the flow with HttpException when only the body is wanted.
 */
class FlowCallAdapter<R>(
    private val responseType: Type,
    private val isBody: Boolean,
    private val async: Boolean
) : CallAdapter<R, Flow<Any?>> {

    override fun responseType(): Type = responseType

    override fun adapt(call: Call<R>): Flow<Any?> {
        val request = flow {
            val response = if (async) call.clone().await() else call.clone().execute()
            if (!isBody) {
                emit(response)
            } else if (response.isSuccessful) {
                emit(response.body())
            } else {
                throw HttpException(response)
            }
        }
        return if (async) request else request.flowOn(Dispatchers.IO)
    }

    private suspend fun Call<R>.await(): Response<R> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancel() }
        enqueue(object : Callback<R> {
            override fun onResponse(call: Call<R>, response: Response<R>) = continuation.resume(response)

            override fun onFailure(call: Call<R>, t: Throwable) = continuation.resumeWithException(t)
        })
    }
}
