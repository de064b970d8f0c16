/*
 * Lists four build environments, each carrying a label for display.
 */
package me.torvarex.app.utils

enum class AppEnvironment(val displayName: String) {
    DEV("Dev"),
    SIT("Sit"),
    UAT("Uat"),
    RELEASE("Release")
}
