// Stand-in for the Alibaba Cloud VOD upload SDK (the VOD service can't be had): queued files are
// read through in chunks on a worker thread, with progress reported per chunk, and each finished
// file is kept in an in-process record (uploadedFiles) under the upload address it was given. A
// file that can't be read, or that was given no upload credentials, fails.
package com.alibaba.sdk.android.vod.upload

import android.content.Context
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

class VODUploadClientImpl(private val context: Context) : VODUploadClient {

    private var callback: VODUploadCallback? = null
    var uploadRegion: String? = null
        private set
    var recordUploadProgress = false
        private set

    private val queue = ConcurrentLinkedQueue<UploadFileInfo>()
    private val worker = Executors.newSingleThreadExecutor()
    private val records = mutableListOf<VodUploadResult>()

    /** Every file this client finished, oldest first. */
    val uploadedFiles: List<VodUploadResult>
        get() = synchronized(records) { records.toList() }

    override fun init(callback: VODUploadCallback) {
        this.callback = callback
    }

    override fun setRegion(region: String) {
        uploadRegion = region
    }

    override fun setRecordUploadProgressEnabled(enabled: Boolean) {
        recordUploadProgress = enabled
    }

    override fun setUploadAuthAndAddress(uploadFileInfo: UploadFileInfo, uploadAuth: String, uploadAddress: String) {
        uploadFileInfo.uploadAuth = uploadAuth
        uploadFileInfo.uploadAddress = uploadAddress
    }

    override fun addFile(filePath: String?, vodInfo: VodInfo) {
        queue.add(UploadFileInfo(filePath, vodInfo))
    }

    override fun start() {
        worker.execute {
            while (true) {
                val info = queue.poll() ?: break
                upload(info)
            }
        }
    }

    private fun upload(info: UploadFileInfo) {
        val callback = callback ?: return
        callback.onUploadStarted(info)
        val file = info.filePath?.let { File(it) }
        if (file == null || !file.isFile || !file.canRead()) {
            callback.onUploadFailed(info, "FileNotExist", "file ${info.filePath} can't be read")
            return
        }
        val address = info.uploadAddress
        if (info.uploadAuth.isNullOrEmpty() || address.isNullOrEmpty()) {
            callback.onUploadFailed(info, "InvalidArgument", "no upload auth or address was set")
            return
        }
        val total = file.length()
        var uploaded = 0L
        try {
            file.inputStream().use { input ->
                val buffer = ByteArray(CHUNK_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    uploaded += read
                    callback.onUploadProgress(info, uploaded, total)
                }
            }
        } catch (e: Exception) {
            callback.onUploadFailed(info, "UploadFailed", e.message)
            return
        }
        val result = VodUploadResult(file.absolutePath, address, uploaded)
        synchronized(records) { records.add(result) }
        callback.onUploadSucceed(info, result)
    }

    private companion object {
        const val CHUNK_SIZE = 1024 * 1024
    }
}
