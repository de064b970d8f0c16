/*
 * Maps a society type string to its square-type icon resource, falling back to the official icon
 * for null or unknown values.
 */
package me.torvarex.app.utils

object SocietyIconUtils {

    fun getTypeIcon(societyType: String?): Int {
        return when (societyType) {
            "MERCHANT" -> SocietySquareType.MERCHANT.icon
            "CHANNEL" -> SocietySquareType.CHANNEL.icon
            "PERSONAL" -> SocietySquareType.PERSONAL.icon
            else -> SocietySquareType.OFFICIAL.icon
        }
    }
}
