/*
 * Turns a list index into the key of the item stored at that index.
 */
package me.torvarex.app.ui.chat

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
