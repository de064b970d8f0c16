package me.torvarex.app.ui.base

// 请求状态密封类
sealed class ApiResult<out T> {
    //加载中
    data object Loading : ApiResult<Nothing>()

    //成功
    data class Success<out T>(val data: T) : ApiResult<T>()

    //失败错误
    data class Error(val code: Int, val message: String) : ApiResult<Nothing>()
}
