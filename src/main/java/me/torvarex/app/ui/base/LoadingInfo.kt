/*
 * Default is the initial state and triggers nothing; Show carries the dialog text.
 */
package me.torvarex.app.ui.base

// loading状态
sealed class LoadingInfo {
    data object Default: LoadingInfo()
    data class Show(val message: String): LoadingInfo()
    data object Dismiss: LoadingInfo()
}
