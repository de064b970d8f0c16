/*
 * Groups the screen's callbacks; each defaults to a no-op, so callers pass only those they need.
 */
package me.torvarex.app.ui.eventplaza

data class EventPlazaActions(
    val back: () -> Unit = {},
    val retry: () -> Unit = {},
    val loadMore: () -> Unit = {},
    val onMyEventClick: () -> Unit = {},
    val joinEvent: (String, String) -> Unit = { _, _ -> },
    val onLikeClick: (String) -> Unit = {},
)
