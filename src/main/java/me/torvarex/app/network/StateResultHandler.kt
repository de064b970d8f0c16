/*
 * Holds reducers for the loading, success and error outcomes. Each one takes the current state S
 * as its receiver and returns the next state. The defaults return the state unchanged.
 */
package me.torvarex.app.network

class StateResultHandler<T,S> {
    internal var onLoading: S.() -> S = { this }
    internal var onSuccess: S.(data: T) -> S = { this }
    internal var onError: S.(code: Int, msg: String) -> S = {_,_ -> this }

    fun onLoading(block: S.() -> S) {
        onLoading = block
    }

    fun onSuccess(block: S.(T) -> S) {
        onSuccess = block
    }

    fun onError(block: S.(code: Int, msg: String) -> S) {
        onError = block
    }

}
