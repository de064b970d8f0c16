// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): options of a history
// fetch.
package com.hyphenate.chat

class EMFetchMessageOption {
    /** Whether fetched messages are kept in the local store; history here already lives there. */
    var isSave: Boolean = false
        private set

    fun setIsSave(isSave: Boolean) {
        this.isSave = isSave
    }
}
