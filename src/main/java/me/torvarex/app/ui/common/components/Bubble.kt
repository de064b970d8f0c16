/*
 * Pairs an image URL with a UUID, random unless one is given.
 */
package me.torvarex.app.ui.common.components

import java.util.UUID

data class Bubble(
    val id: UUID = UUID.randomUUID(),
    val imageUrl: String
)
