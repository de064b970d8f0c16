/*
 * Pairs a non-null integer key with a non-null URL string.
 */
package me.torvarex.app.network.entity

data class BannerData(
    val key: Int,
    val url: String,
)
