/*
 * Renders one map marker bubble for a merchant entry. bindData picks a layout branch from the
 * merchant's showType, then restyles the bubble for the selected state. Each branch fills text and
 * visibility on the inflated binding and calls loadMarkerImage. That helper either shows the
 * bitmap the caller passed in or starts a Coil request. A Coil result goes out only through
 * netImageLoadFinished, so the caller must set that callback before binding to receive network
 * images.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import coil3.SingletonImageLoader
import coil3.decode.DataSource
import coil3.request.ImageRequest
import coil3.request.transformations
import coil3.size.Scale
import coil3.toBitmap
import coil3.transform.RoundedCornersTransformation
import com.blankj.utilcode.util.SizeUtils
import me.torvarex.app.R
import me.torvarex.app.databinding.ViewMarkerMerchantBinding
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.network.entity.MerchantContentType
import me.torvarex.app.ui.publish.PublishType

class MerchantMarkerView : FrameLayout, ICustomMarker {

    constructor(context: Context) : super(context) {
        inflatViews(context)
    }

    /**
     * Assigned in the only constructor, before any bindData call can reach it, so later code reads
     * it without checks.
     */
    lateinit var binding: ViewMarkerMerchantBinding
    
    private fun inflatViews(context: Context) {
        binding = ViewMarkerMerchantBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Apart from videoIcon, views are only switched to visible here and never hidden. Any group
     * the chosen branch does not turn on keeps the visibility it had from the layout or an earlier
     * call. If bizPoiInfo is missing, only the selection styling below runs.
     */
    override fun bindData(content: MapContentInfo, bitmap: Bitmap?, isSelected: Boolean) {
        val markInfo = content.bizPoiInfo?.mountInfo
        val contentInfo = content.bizPoiInfo?.contentInfo
        val merchantInfo = content.bizPoiInfo?.merchantInfo
        if (markInfo != null) {
            binding.mountLayout.visibility = VISIBLE
            binding.mountText.text = markInfo.title ?: ""
        }
        if (merchantInfo != null) {
            // An unmatched showType lands in the empty else branch, so no title or image is set.
            when(merchantInfo.showType) {
                MerchantContentType.MERCHANT -> {
                    binding.ratingGroup.visibility = VISIBLE
                    binding.title.text = merchantInfo.shortName ?: ""
                    // A missing rate shows as zero stars and the text "0.0"; a rate of 4.5 gives
                    // the text "4.5".
                    binding.ratingBar.rating = merchantInfo.rate ?: 0f
                    binding.rateValue.text = (merchantInfo.rate ?: 0f).toString()
                    loadMarkerImage(merchantInfo.iconUrl, bitmap)
                }
                MerchantContentType.CONTENT -> {
                    // Without contentInfo the CONTENT branch sets nothing, not even the image.
                    if (contentInfo != null) {
                        when(contentInfo.type) {
                            PublishType.SUPPLY_DEMAND -> {
                                binding.tagImage.setImageResource(R.mipmap.ic_map_tag_renmai)
                                binding.tagImage.isVisible = true
                            }
                            PublishType.ACTIVITY -> {
                                binding.tagImage.setImageResource(R.mipmap.ic_map_tag_activity)
                                binding.tagImage.isVisible = true
                            }
                            else -> {}
                        }
                        // A missing media block becomes an empty URL string, which is still handed
                        // to the loader when no bitmap is given.
                        loadMarkerImage(contentInfo.mediaInfo?.coverImage ?: "", bitmap)
                        // Set in both directions, so only a media type of exactly "VIDEO" shows
                        // the icon.
                        binding.videoIcon.isVisible = contentInfo.mediaInfo?.type == "VIDEO"
                        binding.title.text = contentInfo.title ?: ""
                        binding.content.visibility = VISIBLE
                        binding.content.text = contentInfo.content ?: ""
                        // A null count is treated as zero. The badge appears only for one or more
                        // items; for example, a count of 3 shows "3".
                        val mediaCount = contentInfo.mediaInfo?.count ?: 0
                        if (mediaCount > 0) {
                            binding.mediaCount.visibility = VISIBLE
                            binding.mediaCount.text = contentInfo.mediaInfo?.count?.toString()

                        }
                    }
                }
                MerchantContentType.NFT_GOODS -> {
                    binding.tagImage.setImageResource(R.mipmap.ic_video_tag_nft)
                    binding.tagImage.isVisible = true
                    val goods = merchantInfo.goods
                    if (goods != null) {
                        binding.title.text = goods.title ?: ""
                        binding.nftGroup.visibility = VISIBLE
                        binding.limitGroup.visibility = VISIBLE
                        binding.limitValue.text = "${goods.limitCount}份"
                        binding.price.text = "${goods.priceStr}"
                        // The suffix appears only when species is 1 and type is 0 together; any
                        // other pair hides it.
                        binding.priceSuffix.isVisible = goods.species == 1 && goods.type == 0
                        loadMarkerImage(goods.coverImageUrl, bitmap)
                    }
                }
                MerchantContentType.ALL_GOODS -> {
                    binding.tagImage.setImageResource(R.mipmap.ic_map_tag_goods)
                    binding.tagImage.isVisible = true
                    val goods = merchantInfo.goods
                    if (goods != null) {
                        binding.title.text = goods.title ?: ""
                        binding.content.visibility = VISIBLE
                        binding.content.text = goods.content ?: ""
                        // Unlike the NFT and allocate branches, this branch shows the merchant
                        // icon, not the goods cover.
                        loadMarkerImage(merchantInfo.iconUrl, bitmap)
                    }
                }
                MerchantContentType.ALLOCATE_GOODS -> {
                    binding.tagImage.setImageResource(R.mipmap.ic_map_tag_goods)
                    binding.tagImage.isVisible = true
                    val goods = merchantInfo.goods
                    if (goods != null) {
                        binding.title.text = goods.title ?: ""
                        // Shows the price group but, unlike NFT_GOODS, leaves limitGroup as it
                        // was.
                        binding.nftGroup.visibility = VISIBLE
                        binding.price.text = "${goods.priceStr}"
                        loadMarkerImage(goods.coverImageUrl, bitmap)
                    }
                }
                else -> {}
            }
        }


        // Selected markers use white text and the selected background set; unselected ones use
        // black text.
        val mainColor = if (isSelected) context.getColor(R.color.color_FFFFFF) else context.getColor(R.color.color_000000)
        val limitGroupBackground = if (isSelected) R.mipmap.bg_marker_nft_selected else R.mipmap.bg_marker_nft
        val limitLabelBackground = if (isSelected) R.mipmap.bg_marker_nft_tv_selected else R.mipmap.bg_marker_nft_tv
        val arrowImage = if (isSelected) R.mipmap.ic_marker_bubble_arrow_selected else R.mipmap.ic_marker_bubble_arrow
        // Reads mountLayout after the branches above may have shown it, so this must run after the
        // data binding. A visible mount selects the with-mount bubble background.
        val contentBackground = when {
            binding.mountLayout.isVisible -> if (isSelected) R.drawable.bg_marker_bubble_with_mount_selected else R.drawable.bg_marker_bubble_with_mount
            else -> if (isSelected) R.drawable.bg_marker_bubble_selected else R.drawable.bg_marker_bubble
        }
        binding.title.setTextColor(mainColor)
        binding.price.setTextColor(mainColor)
        binding.priceSuffix.setTextColor(mainColor)
        binding.symbol.setTextColor(mainColor)
        binding.limitGroup.setBackgroundResource(limitGroupBackground)
        binding.limitLabel.setBackgroundResource(limitLabelBackground)
        binding.arrow.setImageResource(arrowImage)
        binding.contentLayout.setBackgroundResource(contentBackground)
    }

    /**
     * A given bitmap is shown at once and no callback fires. Otherwise a 32dp, fill-scaled request
     * with 8dp rounded corners is queued on the shared Coil loader. On success the image is not
     * placed in the view but passed to netImageLoadFinished. needAddSource is true whenever the
     * data came from a non-network source. Failures produce no callback.
     */
    private fun loadMarkerImage(imageUrl: String?, bitmap: Bitmap?) {
        if (bitmap != null) {
            binding.image.setImageBitmap(bitmap)
        } else {
            ImageRequest.Builder(context)
                .data(imageUrl)
                .size(SizeUtils.dp2px(32f))
                .scale(Scale.FILL)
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

    /**
     * Stays null until the caller assigns it; while it is null, loaded images are discarded.
     */
    override var netImageLoadFinished: ((bitmap: Bitmap, needAddSource: Boolean) -> Unit)? = null

}
