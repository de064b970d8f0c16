/*
 * Read outcome: typed Success data, Error with exception and message, or an EndOfFile marker.
 */
package com.valnorix.compose.markdown.chunkloader

/**
 * 读取结果
 */
sealed class ReadResult<out T> {
    data class Success<T>(val data: T) : ReadResult<T>()
    data class Error(val exception: Throwable, val message: String) : ReadResult<Nothing>()
    object EndOfFile : ReadResult<Nothing>()
}
