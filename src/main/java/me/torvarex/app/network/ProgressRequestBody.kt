/*
 * Sends a file as an OkHttp request body and reports upload progress. writeTo wraps the file
 * source in a counting source, which reports bytes read divided by the file length as a fraction.
 * The buffered source is then copied into the sink.
 */
package me.torvarex.app.network

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSource
import okio.Source
import okio.buffer
import okio.source

class ProgressRequestBody(
    private val file: File,
    private val contentType: MediaType,
    private val onProgressUpdate: (Float) -> Unit
) : RequestBody() {

    override fun contentType() = contentType

    override fun contentLength() = file.length()

    override fun writeTo(sink: BufferedSink) {
        val source = file.source()
        val countingSource = CountingSource(source, contentLength()) { progress ->
            onProgressUpdate(progress)
        }
        // use closes the buffered source, and the file source with it, once writeAll has drained
        // it.
        countingSource.buffer().use { sink.writeAll(it) }
    }

    // Reports the fraction of bytes read so far, only when it changes
    private class CountingSource(
        delegate: Source,
        private val totalBytes: Long,
        private val onProgressUpdate: (Float) -> Unit
    ) : ForwardingSource(delegate) {

        private var bytesWritten = 0L
        /**
         * -1 is never a real fraction, so the first read that returns data always reports.
         */
        private var lastProgress = -1f

        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            if (read != -1L) {
                bytesWritten += read
                // For example, 2500 of 10000 bytes gives 0.25. An empty file returns -1 at once,
                // so this line never runs for it.
                val progress = bytesWritten.toFloat() / totalBytes
                if (progress != lastProgress) {
                    onProgressUpdate(progress)
                    lastProgress = progress
                }
            }
            return read
        }
    }
}
