/*
 * Enumerates four society kinds: personal, merchant, channel and official.
 */
package me.torvarex.app.network.entity

enum class SocietyType {
    PERSONAL,
    MERCHANT,
    CHANNEL,
    OFFICIAL
}
