package me.torvarex.app.utils

/**
 * The look of a map marker; its name is part of the marker bitmap cache key.
 */
enum class MarkerState {
    DEFAULT,
    SELECTED
}
