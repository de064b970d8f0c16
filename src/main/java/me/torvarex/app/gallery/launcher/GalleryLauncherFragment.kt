/*
 * Headless fragment that runs one gallery request and sends its result to the callbacks stored in
 * GalleryCallbackHolder under its request id. newInstance puts the id and the options into the
 * arguments, and onCreate reads them and launches GalleryContract. The result handler takes the
 * id's callbacks out of the map, calls onCancel for a null or empty list and onSuccess otherwise,
 * then removes the fragment.
 */
package me.torvarex.app.gallery.launcher

import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class GalleryLauncherFragment : Fragment() {
    companion object {
        private const val ARG_REQUEST_ID = "request_id"
        private const val ARG_OPTIONS = "options"

        fun newInstance(requestId: String, options: GalleryOptions) = GalleryLauncherFragment().apply {
            arguments = bundleOf(
                ARG_REQUEST_ID to requestId,
                ARG_OPTIONS to options
            )
        }
    }

    /**
     * This is a property initializer, so registration happens before the fragment is created, as
     * registerForActivityResult requires.
     */
    private val galleryLauncher = registerForActivityResult(GalleryContract()) { result ->
        requestId?.let {
            GalleryCallbackHolder.callbacks.remove(it)?.let { (onSuccess, onCancel) ->
                if (result.isNullOrEmpty()) {
                    onCancel()
                } else {
                    onSuccess(result)
                }
                removeSelf()
            }
        }
    }

    private var requestId: String? = null
    private var options: GalleryOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestId = arguments?.getString(ARG_REQUEST_ID)
        options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(ARG_OPTIONS, GalleryOptions::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable(ARG_OPTIONS)
        } ?: GalleryOptions()
        // Launch only on first creation; after recreation the pending result is still delivered to
        // the launcher that is registered again.
        if (savedInstanceState == null) {
            options?.let { galleryLauncher.launch(it) } ?: removeSelf()
        }
    }

    private fun removeSelf() {
        if (isAdded) parentFragmentManager
            .beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
    }
}
