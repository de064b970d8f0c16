package me.torvarex.app.ui.web.entity

/**
 * A position handed to the web page, in degrees.
 */
data class Location(
    val latitude: Double,
    val longitude: Double
)
