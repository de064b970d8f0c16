/*
 * Immutable bundle of a display text, an integer value and an index.
 */
package me.torvarex.app.ui.common.components.timepicker.core

internal data class Year(
    val text: String, val value: Int, val index: Int,
)
