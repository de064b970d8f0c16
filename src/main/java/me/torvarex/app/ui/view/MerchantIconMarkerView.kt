/*
 * A round merchant-icon map marker that shows a supplied bitmap directly or else fetches the icon
 * through the shared Coil image loader. A fetched image is not set on the view here; it only goes
 * to netImageLoadFinished, so it is shown only if it is passed back in a later bindData call.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.FrameLayout
import coil3.SingletonImageLoader
import coil3.decode.DataSource
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.transformations
import coil3.size.Scale
import coil3.toBitmap
import coil3.transform.CircleCropTransformation
import com.blankj.utilcode.util.SizeUtils
import me.torvarex.app.databinding.ViewMarkerMerchantIconBinding
import me.torvarex.app.network.entity.MapContentInfo

class MerchantIconMarkerView(context: Context): FrameLayout(context),ICustomMarker {
    override var netImageLoadFinished: ((Bitmap, Boolean) -> Unit)?  = null

    var binding: ViewMarkerMerchantIconBinding

    init {
        binding = ViewMarkerMerchantIconBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun bindData(content: MapContentInfo, bitmap: Bitmap?, isSelected: Boolean) {
        // With a bitmap the method returns early, so no request is made and the callback is not
        // invoked.
        bitmap?.let {
            binding.shopIcon.setImageBitmap(bitmap)
            return
        }

        //加载商户icon
        val request = ImageRequest.Builder(context)
            .data(content.bizPoiInfo?.merchantInfo?.modelImageUrl)
            .size(SizeUtils.dp2px(30f))
            .scale(Scale.FILL)
            .transformations(CircleCropTransformation())
            .listener(
                object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        // The flag is true when the image came from any source other than the
                        // network, such as a cache; if no callback is set, the result is dropped.
                        netImageLoadFinished?.invoke(result.image.toBitmap(), result.dataSource != DataSource.NETWORK)
                    }

                    // Errors and cancellations are ignored, so the callback never fires and the
                    // icon keeps its current image.
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                    }

                    override fun onCancel(request: ImageRequest) {
                    }

                },
            )
            .build()

        val imageLoader = SingletonImageLoader.get(context)
        imageLoader.enqueue(request)
    }
}
