/*
 * Wraps a share callback as a function object with no arguments that forwards each call.
 */
package me.torvarex.app.ui.eventplaza.components

private class ShareClick(private val onShare: () -> Unit) : () -> Unit {
    override fun invoke() = onShare.invoke()
}
