/*
 * Draws a map marker for a region. bindData writes the region's name and content into the inflated
 * layout, then shows either a supplied bitmap or requests the region icon through Coil. A loaded
 * icon is reported via netImageLoadFinished rather than placed in the view here.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.FrameLayout
import coil3.SingletonImageLoader
import coil3.decode.DataSource
import coil3.request.ImageRequest
import coil3.request.transformations
import coil3.toBitmap
import coil3.transform.RoundedCornersTransformation
import com.blankj.utilcode.util.SizeUtils
import me.torvarex.app.databinding.ViewMarkerRegionBinding
import me.torvarex.app.network.entity.MapContentInfo

class RegionMarkerView: FrameLayout, ICustomMarker {

    constructor(context: Context) : super(context) {
        inflatViews(context)
    }

    lateinit var binding: ViewMarkerRegionBinding
    
    private fun inflatViews(context: Context) {
        binding = ViewMarkerRegionBinding.inflate(LayoutInflater.from(context), this, true)

    }

    /**
     * A null region leaves title and content empty and starts no request. A null iconUrl also
     * skips loading, leaving whatever image the view already holds.
     */
    override fun bindData(content: MapContentInfo, bitmap: Bitmap?, isSelected: Boolean) {
        binding.title.text = content.region?.name ?: ""
        binding.content.text = content.region?.content ?: ""
        if (bitmap != null) {
            binding.image.setImageBitmap(bitmap)
        } else {
            // Only successes reach the callback; needAddSource is true when Coil served the image
            // from anywhere but the network.
            content.region?.iconUrl?.let { imageUrl ->
                ImageRequest.Builder(context)
                    .data(imageUrl)
                    .size(SizeUtils.dp2px(32f))
                    .transformations(RoundedCornersTransformation(SizeUtils.dp2px(8f).toFloat()))
                    .listener(
                        onSuccess = { _, result ->
                            netImageLoadFinished?.invoke(result.image.toBitmap(), result.dataSource != DataSource.NETWORK)
                        }
                    )
                    .build()
                    .also {
                        SingletonImageLoader.get(context).enqueue(it)
                    }
            }
        }
    }

    override var netImageLoadFinished: ((bitmap: Bitmap, needAddSource: Boolean) -> Unit)? = null
}
