// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): options of a history
// fetch.
package com.hyphenate.chat

class EMFetchMessageOption {
    /** Whether fetched messages are kept in their conversation on this client. */
    var isSave: Boolean = false
        private set

    fun setIsSave(isSave: Boolean) {
        this.isSave = isSave
    }
}
