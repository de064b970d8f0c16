// Stand-in for the XInstall attribution SDK (an install-attribution service, not rebuilt): receives
// the parameters of the link that woke the app.
package com.xinstall.listener

import com.xinstall.model.XAppData

abstract class XWakeUpAdapter {
    open fun onWakeUp(appData: XAppData) {}
}
