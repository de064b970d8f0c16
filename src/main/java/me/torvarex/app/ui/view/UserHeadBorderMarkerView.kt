/*
 * Renders a map marker showing a user's avatar frame inside an inflated layout. bindData either
 * shows a bitmap the caller already has, or, when none is given, starts an asynchronous Coil load
 * of the frame URL, sized to 30dp and circle-cropped. The loaded image is not placed on the view
 * here. It goes only to netImageLoadFinished, with a flag saying whether it came from somewhere
 * other than the network, so the caller must set that callback and rebind with the bitmap.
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
import coil3.toBitmap
import coil3.transform.CircleCropTransformation
import com.blankj.utilcode.util.SizeUtils
import me.torvarex.app.databinding.ViewMarkerUserheadBorderBinding
import me.torvarex.app.network.entity.MapContentInfo

/**
 *  用户头像边框
 */
class UserHeadBorderMarkerView(context: Context) : FrameLayout(context), ICustomMarker {

    var binding: ViewMarkerUserheadBorderBinding
    /**
     * Gets the decoded bitmap and true when Coil served it from a source other than NETWORK, such
     * as a cache. If it is null when a load finishes, the result is dropped.
     */
    override var netImageLoadFinished: ((Bitmap, Boolean) -> Unit)? = null

    init {
        binding = ViewMarkerUserheadBorderBinding.inflate(
            LayoutInflater.from(context), this, true
        )
    }

    override fun bindData(content: MapContentInfo, bitmap: Bitmap?, isSelected: Boolean) {
        // A supplied bitmap wins: it is shown and the method returns, so no request starts and the
        // callback is not called.
        bitmap?.let {
            binding.userHeadBorder.setImageBitmap(it)
            return
        }
        // If bizPoiInfo, userInfo or avatarFrameUrl is null, nothing is loaded and the view keeps
        // whatever image it had.
        content.bizPoiInfo?.userInfo?.avatarFrameUrl?.let {
            SingletonImageLoader.get(context).enqueue(
                ImageRequest.Builder(context)
                    .data(it)
                    .size(SizeUtils.dp2px(30F))
                    .transformations(CircleCropTransformation())
                    .listener(
                        object : ImageRequest.Listener {
                            override fun onStart(request: ImageRequest) {
                            }

                            override fun onCancel(request: ImageRequest) {
                            }

                            // Errors and cancellations are ignored, so netImageLoadFinished fires
                            // only on success.
                            override fun onError(request: ImageRequest, result: ErrorResult) {
                            }

                            override fun onSuccess(
                                request: ImageRequest,
                                result: SuccessResult
                            ) {
                                netImageLoadFinished?.invoke(
                                    result.image.toBitmap(),
                                    result.dataSource != DataSource.NETWORK
                                )
                            }
                        }
                    )
                    .build()
            )
        }
    }
}
