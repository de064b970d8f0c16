/*
 * A callback that does nothing and returns Unit when invoked.
 */
package me.torvarex.app.ui.chat

private object NoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
