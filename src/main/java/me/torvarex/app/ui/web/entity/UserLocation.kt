/*
 * Pairs a Location with a name string as one plain value.
 */
package me.torvarex.app.ui.web.entity

data class UserLocation(
    val location:Location,
    val name:String
)
