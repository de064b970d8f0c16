// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): the callback of an
// asynchronous call that yields a value.
package com.hyphenate

interface EMValueCallBack<T> {
    fun onSuccess(value: T)

    fun onError(error: Int, errorMessage: String?)
}
