/*
 * Society record; every field defaults to null, so it can be created empty.
 */
package me.torvarex.app.network.entity

data class Society(
    val id:String?=null,
    val name:String?=null,
    val coverImage:String?=null
)
