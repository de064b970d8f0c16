/*
 * A key function that ignores its item and always returns null.
 */
package me.torvarex.app.ui.chat

private object NullItemKey : (Any?) -> Void? {
    override fun invoke(ignoredItem: Any?): Void? = null
}
