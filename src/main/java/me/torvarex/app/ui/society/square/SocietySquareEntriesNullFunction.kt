/*
 * A function that ignores its argument and always returns null.
 */
package me.torvarex.app.ui.society.square

internal object SocietySquareEntriesNullFunction : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
