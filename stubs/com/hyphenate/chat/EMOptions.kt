// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): the options the SDK is
// set up with.
package com.hyphenate.chat

class EMOptions {
    /** The app's key on the IM server. */
    var appKey: String? = null
}
