/*
 * Clears the disk cache of a newly built Coil ImageLoader, if it has one, then shows a snackbar.
 */
package me.torvarex.app.ui.user.dev

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import coil3.ImageLoader

suspend fun clearImageCache(context: Context, snackbarHostState: SnackbarHostState) {
    val imageLoader = ImageLoader(context)
    imageLoader.diskCache?.clear()
    snackbarHostState.showSnackbar("OK")
}
