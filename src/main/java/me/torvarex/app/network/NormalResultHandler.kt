/*
 * Stores suspend callbacks for the loading, success and error outcomes. Each setter replaces the
 * earlier block, so the last call wins, and any outcome left unset does nothing.
 */
package me.torvarex.app.network

class NormalResultHandler<T> {
    internal var onLoading: suspend () -> Unit = { }
    internal var onSuccess: suspend (T) -> Unit = { }
    internal var onError: suspend (code: Int, msg: String) -> Unit = { _, _ -> }

    fun onLoading(block: suspend () -> Unit) {
        onLoading = block
    }

    fun onSuccess(block: suspend (T) -> Unit) {
        onSuccess = block
    }

    fun onError(block: suspend (code: Int, msg: String) -> Unit) {
        onError = block
    }

}
