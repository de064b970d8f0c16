/*
 * Turns a like callback that takes a code string into a click handler with no arguments.
 */
package me.torvarex.app.ui.eventplaza.components

import me.torvarex.app.network.entity.EventPlazaBean

private class LikeClick(
    private val onLike: (String) -> Unit,
    private val content: EventPlazaBean.EventPlazaContent,
) : () -> Unit {
    /**
     * A null code is passed on as an empty string, so the callback still runs.
     */
    override fun invoke() = onLike.invoke(content.code ?: "")
}
