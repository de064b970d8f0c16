/*
 * Shows a network error toast for a failed map content request.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.common.ext.netErrorToast

class MapContentErrorHandler {
    suspend operator fun invoke(code: Int, message: String) {
        netErrorToast(code, message)
    }
}
