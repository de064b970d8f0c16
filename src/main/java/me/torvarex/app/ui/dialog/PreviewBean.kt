/*
 * An immutable preview record whose cover image, type and path all default to null.
 */
package me.torvarex.app.ui.dialog

data class PreviewBean(
    val coverImage: String? = null,
    val type: String? = null,
    val path: String? = null
)
