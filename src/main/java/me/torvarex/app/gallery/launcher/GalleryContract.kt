/*
 * Contract that opens GalleryActivity with the GalleryOptions in the "gallery_options" extra and
 * reads the chosen LocalMedia list back from "gallery_result_data".
 */
package me.torvarex.app.gallery.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import me.torvarex.app.gallery.GalleryActivity
import me.torvarex.app.gallery.bean.LocalMedia

class GalleryContract : ActivityResultContract<GalleryOptions, List<LocalMedia>?>() {
    override fun createIntent(context: Context, input: GalleryOptions): Intent {
        return Intent(context, GalleryActivity::class.java).apply {
            putExtra("gallery_options", input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<LocalMedia>? {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Android 13 (TIRAMISU) added the typed getParcelableArrayListExtra overload, and
            // older versions need the deprecated untyped one.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra(
                    "gallery_result_data",
                    LocalMedia::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayListExtra("gallery_result_data")
            }
        }
        // A cancelled or failed result, or a missing intent, yields null rather than an empty
        // list.
        return null
    }
}
