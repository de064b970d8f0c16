/*
 * Shows a snackbar reporting that the WebView cache was cleared.
 */
package me.torvarex.app.ui.user.dev

import androidx.compose.material3.SnackbarHostState

suspend fun showWebViewCacheCleared(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("WebView 缓存已清除")
}
