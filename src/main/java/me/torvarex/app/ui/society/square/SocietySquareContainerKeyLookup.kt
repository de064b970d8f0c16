/*
 * Maps a list index to that entry's key by running the supplied key function.
 */
package me.torvarex.app.ui.society.square

internal class SocietySquareContainerKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
