package me.torvarex.app.network

import com.blankj.utilcode.util.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.torvarex.app.R
import me.torvarex.app.network.entity.ApiResponse
import me.torvarex.app.ui.base.ApiResult
import me.torvarex.app.ui.base.LoadingInfo

/**
 * 链式 API 请求构建器
 *
 * 提供预构建流式调用
 *
 * 特点：
 * - 使用 Flow 的原生操作符
 * - 支持 flatMapConcat 链式调用
 * - 提供 awaitResult() 便捷方法
 *
 * 使用示例：
 * ```
 * userApi.login(request)
 *     .serial()
 *     // .bindLoading(loadingSates)
 *     // .bindLoading({msg -> showLoadingDialog()}, {dismissLoadingDialog()})
 *     // .flatMapConcat { loginData -> userApi.userInfo() }
 *     .collectAsState(viewModel.loginState) {
 *         onSuccess { s, data -> s.copy(isLoading = false, user = data, error = null) }
 *         onError { s, code, msg -> s.copy(isLoading = false, error = msg) }
 *     }
 * ```
 */
class RequestBuilder<T> internal constructor(
    private var flow: Flow<ApiResult<T>>,
    private val scope: CoroutineScope
) {

    /**
     * 绑定 loading 状态到 ViewModel 的 StateFlow
     *
     * @param loadingState ViewModel 的 loading 状态 StateFlow
     * @param message 加载提示消息
     */
    fun bindLoading(
        loadingState: MutableStateFlow<LoadingInfo>,
        message: String = StringUtils.getString(R.string.common_dialog_default_message)
    ): RequestBuilder<T> {
        // Reassigns this builder's flow and returns the same instance. Steps chained later through
        // flatMapConcat run inside this wrapper; steps applied before this call are wrapped too.
        flow = flow.onStart {
            // Runs on every collection, so each terminal call (collect, collectAsState,
            // awaitResult) shows loading again.
            loadingState.emit(LoadingInfo.Show(message=message))
        }.onCompletion {
            // onCompletion also runs on error or cancellation, so Dismiss follows every Show once
            // collection ends.
            loadingState.emit(LoadingInfo.Dismiss)
        }
        return this
    }

    /**
     * 绑定 loading 状态回调
     *
     * @param onShow 显示 loading 回调
     * @param onDismiss 隐藏 loading 回调
     * @param message 加载提示消息
     */
    fun bindLoading(
        onShow: (message: String) -> Unit,
        onDismiss: () -> Unit,
        message: String = StringUtils.getString(R.string.common_dialog_default_message)
    ): RequestBuilder<T> {
        flow = flow.onStart {
            onShow(message)
        }.onCompletion {
            onDismiss()
        }
        return this
    }

    /**
     * 链接请求：先执行当前请求，成功后再执行下一个请求
     */
    fun <R> flatMapConcat(transform: (T) -> Flow<ApiResponse<R>>): RequestBuilder<R> {
        // transform runs only for Success items. Error and Loading skip it and pass through
        // unchanged, so a failure stops the rest of the chain.
        val newFlow = flow.flatMapConcat { previousResult ->
            when (previousResult) {
                is ApiResult.Success -> {
                    // 成功时才执行下一个串行请求
                    val nextFlow = transform(previousResult.data)
                    nextFlow.internalAsResultFlow()
                }

                is ApiResult.Error, is ApiResult.Loading -> {
                    // 失败或加载中时，直接透传结果
                    flowOf(previousResult as ApiResult<R>)
                }
            }
        }
        return RequestBuilder(newFlow, scope)
    }

    /**
     * 收集为状态更新（用于 ViewModel 的 StateFlow）
     *
     * @param state ViewModel 的状态 StateFlow
     * @param handler 配置成功、错误、加载回调
     */
    fun <S : Any> collectAsState(
        state: MutableStateFlow<S>,
        handler: StateResultHandler<T, S>.() -> Unit
    ): Job {
        // The handler block is applied once, before launching, not per result.
        val handlerInstance = StateResultHandler<T, S>().apply(handler)
        return scope.launch {
            // update may retry its lambda when another writer changes the state at the same time,
            // so handlers should only derive the new state from currentState.
            flow.collect { result ->
                state.update { currentState ->
                    when (result) {
                        is ApiResult.Loading -> handlerInstance.onLoading(currentState)
                        is ApiResult.Success -> handlerInstance.onSuccess(currentState, result.data)
                        is ApiResult.Error -> handlerInstance.onError(
                            currentState,
                            result.code,
                            result.message
                        )
                    }
                }
            }
        }
    }

    /**
     * 普通回调收集
     *
     * @param allowNullData 为 false 时，成功但数据为空按错误处理
     * @param handler 配置成功、错误、加载回调
     */
    fun collect(
        allowNullData: Boolean = false,
        handler: NormalResultHandler<T>.() -> Unit
    ): Job {
        val handlerInstance = NormalResultHandler<T>().apply(handler)
        return scope.launch {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Loading -> handlerInstance.onLoading()
                    is ApiResult.Success -> {
                        // A Success with null data goes to onError with code 0 unless
                        // allowNullData is true. With allowNullData true, onSuccess may receive
                        // null.
                        if (result.data == null && !allowNullData) {
                            handlerInstance.onError(0, "")
                        } else {
                            handlerInstance.onSuccess(result.data)
                        }
                    }

                    is ApiResult.Error -> handlerInstance.onError(result.code, result.message)
                }
            }
        }
    }

    /**
     * 获取内部的 Flow（用于高级场景）
     */
    fun getFlow(): Flow<ApiResult<T>> = flow

    /**
     * 等待 Flow 结束并返回最后一个结果
     */
    suspend fun awaitResult(): ApiResult<T> = flow.last()

    /**
     * 等待最后一个结果并返回其数据，遇错误直接抛出异常
     */
    suspend fun awaitData(): T {
        // awaitResult uses last(), which throws NoSuchElementException if the flow completes
        // without emitting.
        return when (val result = awaitResult()) {
            is ApiResult.Success -> result.data
            is ApiResult.Error -> throw Exception(result.message)
            is ApiResult.Loading -> error("Flow should not end with Loading state")
        }
    }

}
