package me.torvarex.app.bus.events

/**
 * The raw value of a scanned QR code.
 */
data class QrCodeResultEvent(val result: String)
