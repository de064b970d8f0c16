// Stand-in for the XInstall attribution SDK (an install-attribution service, not rebuilt): the
// parameters a wake-up link carried.
package com.xinstall.model

/** extraData maps each query parameter of the wake-up link to its value. */
class XAppData(val extraData: Map<String, String>)
