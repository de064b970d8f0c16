/*
 * Shows a network error toast when a red packet info request fails.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.common.ext.netErrorToast

class RedPacketInfoErrorHandler {
    suspend operator fun invoke(code: Int, message: String) {
        netErrorToast(code, message)
    }
}
