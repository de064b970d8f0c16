/*
 * Maps a list index to that entry's content type by running the supplied content-type function.
 */
package me.torvarex.app.ui.society.square

internal class SocietySquareContainerTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
