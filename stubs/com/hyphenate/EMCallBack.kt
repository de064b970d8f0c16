// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): the callback of an
// asynchronous call, here the sending of a message.
package com.hyphenate

interface EMCallBack {
    fun onSuccess()

    fun onError(code: Int, error: String?)
}
