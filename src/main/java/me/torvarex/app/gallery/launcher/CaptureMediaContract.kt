/*
 * Activity-result contract that opens the system camera for a photo or a video and returns the
 * file the camera recorded into. createIntent creates a cache file, shares it through the app's
 * FileProvider as EXTRA_OUTPUT, and passes on only the CaptureInput limits that are non-null.
 * parseResult returns that same file on RESULT_OK, so a result always refers to the file from the
 * most recent createIntent call.
 */
package me.torvarex.app.gallery.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import me.torvarex.app.utils.CacheUtils
import java.io.File

class CaptureMediaContract : ActivityResultContract<CaptureInput, File?>() {

    /**
     * Set only in createIntent; parseResult before any createIntent returns null.
     */
    private lateinit var cacheFile: File

    override fun createIntent(context: Context, input: CaptureInput): Intent {
        cacheFile = CacheUtils.createCacheFile(isVideo = input.type == CaptureType.VIDEO)
        // 构建相机意图
        val intent = if (input.type == CaptureType.PICTURE) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        }
        // The authority must match a FileProvider declared as "<packageName>.fileprovider", or
        // getUriForFile throws.
        val captureFile = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider",
            cacheFile
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureFile)
        input.durationLimitSeconds?.let {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, it)
        }
        input.quality?.let {
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, it)
        }
        input.sizeLimitBytes?.let {
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, it)
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): File? {
        // Returns the file only when the capture succeeded; otherwise null.
        if (resultCode != Activity.RESULT_OK || !::cacheFile.isInitialized) return null
        return cacheFile
    }
}
