/*
 * A two-level tree of server types: each entry may hold nullable children.
 */
package me.torvarex.app.network.entity

data class ServerTypes(
    val children: List<Children?>?,
    val id: Int,
    val name: String?
){
    data class Children(
        val id: Int,
        val name: String?
    )
}
