/*
 * Shows a failed like-or-cancel request's code and message through the shared network error toast.
 */
package me.torvarex.app.ui.home

import me.torvarex.app.common.ext.netErrorToast

private fun likeOrCancelErrorToast(code: Int, message: String) {
    netErrorToast(code, message)
}
