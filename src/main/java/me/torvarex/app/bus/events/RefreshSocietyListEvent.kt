package me.torvarex.app.bus.events

/**
 * A territory was joined, left or previewed; the territory list and selection follow it.
 */
data class RefreshSocietyListEvent(
    val territoryId: String,
    val join: Boolean,
    val coverImage: String,
    val preview: Boolean
)
