/*
 * Draws a map marker bubble for one MapContentInfo item by filling an inflated layout with a mount
 * label, a type tag, a title, body text, video and media-count badges, and a cover image. The
 * caller either passes a ready bitmap or lets the view fetch the cover through Coil. When the
 * fetch succeeds, netImageLoadFinished receives the bitmap and whether it came from a cache, and
 * the view does not display that result itself. The selection flag picks the bubble background,
 * the arrow and the title colour, and it is stored as a tag on the bubble.
 */
package me.torvarex.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import coil3.SingletonImageLoader
import coil3.decode.DataSource
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.transformations
import coil3.size.Scale
import coil3.toBitmap
import coil3.transform.RoundedCornersTransformation
import com.blankj.utilcode.util.SizeUtils
import me.torvarex.app.R
import me.torvarex.app.databinding.ViewMarkerContentBinding
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.ui.publish.PublishType

@SuppressLint("ViewConstructor")
class ContentMarkerView(
    context: Context
) : FrameLayout(context), ICustomMarker {

    /**
     * Inflated and attached to this FrameLayout in init, and every bindData call writes into it.
     */
    var binding: ViewMarkerContentBinding
    override var netImageLoadFinished: ((Bitmap, Boolean) -> Unit)? = null

    init {
        binding = ViewMarkerContentBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun bindData(content: MapContentInfo, bitmap: Bitmap?, isSelected: Boolean) {
        content.bizPoiInfo?.let { poi ->
            val mountInfo = poi.mountInfo
            val contentInfo = poi.contentInfo
            // The mount layout is only ever made visible here. Its visibility later decides which
            // bubble background is chosen.
            if (mountInfo != null) {
                binding.mountLayout.visibility = VISIBLE
                binding.mountText.text = mountInfo.title ?: ""
            }
            if (contentInfo != null) {
                // Only ACTIVITY and SUPPLY_DEMAND get a tag icon. Any other type leaves tagImage
                // as the layout defines it.
                when (contentInfo.type) {
                    PublishType.ACTIVITY -> {
                        binding.tagImage.setImageResource(R.mipmap.ic_map_tag_activity)
                        binding.tagImage.visibility = VISIBLE
                    }

                    PublishType.SUPPLY_DEMAND -> {
                        binding.tagImage.setImageResource(R.mipmap.ic_map_tag_renmai)
                        binding.tagImage.visibility = VISIBLE
                    }

                    else -> {}
                }

                val title = contentInfo.title ?: ""
                binding.title.text = title
                val content = contentInfo.content ?: ""
                binding.content.text = content
                val mediaType = contentInfo.mediaInfo?.type ?: ""
                // The type is compared with the literal "VIDEO", so a missing media info also
                // hides the icon.
                binding.videoIcon.visibility = when (mediaType) {
                    "VIDEO" -> VISIBLE
                    else -> GONE
                }
                val mediaCount = contentInfo.mediaInfo?.count ?: 0
                // The badge shows only for two or more items, e.g. a count of 3 displays "3". A
                // count of 1 or a null count (treated as 0) leaves the badge as laid out.
                if (mediaCount > 1) {
                    binding.mediaCount.visibility = VISIBLE
                    binding.mediaCount.text = contentInfo.mediaInfo?.count?.toString()
                }
                // A supplied bitmap skips the image request entirely.
                if (bitmap != null) {
                    binding.image.setImageBitmap(bitmap)
                } else {
                    val firstImage = contentInfo.mediaInfo?.coverImage ?: ""
                    // The 8dp corner radius is converted to pixels. The request is sized to 32dp
                    // so Coil decodes a small bitmap, and FILL scales the image to cover that
                    // size.
                    val radius = SizeUtils.dp2px(8f).toFloat()
                    val imageRequest = ImageRequest.Builder(context)
                        .data(firstImage)
                        .size(SizeUtils.dp2px(32f))
                        .scale(Scale.FILL)
                        .transformations(RoundedCornersTransformation(radius))
                        .listener(object : ImageRequest.Listener {
                            override fun onStart(request: ImageRequest) {

                            }

                            override fun onSuccess(
                                request: ImageRequest,
                                result: SuccessResult
                            ) {
                                // Second argument tells whether the image came from a cache rather than the network
                                netImageLoadFinished?.invoke(
                                    result.image.toBitmap(),
                                    result.dataSource != DataSource.NETWORK
                                )
                            }

                            override fun onError(
                                request: ImageRequest,
                                result: ErrorResult
                            ) {

                            }

                            override fun onCancel(request: ImageRequest) {

                            }

                        })
                        .build()
                    // The enqueue is asynchronous, so bindData returns before the image arrives,
                    // and the result only reaches netImageLoadFinished.
                    SingletonImageLoader.get(context).enqueue(imageRequest)
                }
            }
        }
        val bubbleTextColor = if (isSelected) R.color.color_FFFFFF else R.color.color_000000
        val arrowImage = if (isSelected) R.mipmap.ic_marker_bubble_arrow_selected
        else R.mipmap.ic_marker_bubble_arrow
        // This reads the mount visibility set above, so it must run after the content block.
        // Selected plus mount gives the selected with-mount background.
        val bubbleBg = if (binding.mountLayout.visibility == View.VISIBLE) {
            if (isSelected) R.drawable.bg_marker_bubble_with_mount_selected
            else R.drawable.bg_marker_bubble_with_mount
        } else {
            if (isSelected) R.drawable.bg_marker_bubble_selected
            else R.drawable.bg_marker_bubble
        }
        binding.contentLayout.setBackgroundResource(bubbleBg)
        binding.title.setTextColor(context.getColor(bubbleTextColor))
        binding.arrow.setImageResource(arrowImage)
        // Stores the selection state on contentLayout under the bubbleSelectTag id.
        binding.contentLayout.setTag(R.id.bubbleSelectTag, isSelected)
    }
}
