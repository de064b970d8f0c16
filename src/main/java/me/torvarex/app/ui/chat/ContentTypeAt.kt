/*
 * Turns a list index into the content-type value of the item stored at that index.
 */
package me.torvarex.app.ui.chat

private class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
