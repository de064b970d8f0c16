/*
 * Maps each supported URL scheme to the prefix that is put before a host.
 */
package me.torvarex.app.ui.user.dev

enum class Protocol(val prefix: String) {
    HTTP("http://"),
    HTTPS("https://")
}
