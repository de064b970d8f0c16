/*
 * Models a download's lifecycle: idle, starting, a progress value, the finished file, or a failure
 * with its throwable.
 */
package me.torvarex.app.utils

import java.io.File

sealed interface DownloadState {
    data object Idle : DownloadState
    data object Starting : DownloadState
    data class Progress(val progress: Float) : DownloadState
    data class Success(val file: File) : DownloadState
    data class Error(val t: Throwable) : DownloadState
}
