/*
 * Renders a map marker with a user's avatar inside a border chosen by gender. bindData first sets
 * the border drawable from genderType, then either shows a supplied bitmap directly or enqueues a
 * Coil request for the avatar, sized to 30dp and circle-cropped. The loaded image reaches the
 * caller only through netImageLoadFinished, together with whether it came from somewhere other
 * than the network. The view itself is updated only when the caller binds again with that bitmap.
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
import me.torvarex.app.R
import me.torvarex.app.databinding.ViewMarkerUserheadBinding
import me.torvarex.app.network.entity.MapContentInfo

/**
 *  用户头像
 */
class UserHeadMarkerView(context: Context) : FrameLayout(context), ICustomMarker {

    var binding: ViewMarkerUserheadBinding
    override var netImageLoadFinished: ((Bitmap, Boolean) -> Unit)? = null

    init {
        binding = ViewMarkerUserheadBinding.inflate(
            LayoutInflater.from(context), this, true
        )
    }

    /**
     * The border is set before the bitmap check, so it is refreshed even when a bitmap is passed
     * and the method returns early.
     */
    override fun bindData(content: MapContentInfo, bitmap: Bitmap?, isSelected: Boolean) {
        content.bizPoiInfo?.userInfo?.run {
            (genderType?.let {
                if (it == 1) {
                    R.drawable.map_user_border
                } else if (it == 2) {
                    R.drawable.map_user_female_border
                } else {
                    null
                }
            })?.let {
                binding.border.setBackgroundResource(it)
            }
        }
        bitmap?.let {
            binding.userHead.setImageBitmap(it)
            return
        }
        // The request is enqueued whenever userInfo exists. A null avatar is sent as an empty
        // string rather than skipping the request.
        content.bizPoiInfo?.userInfo?.run {
            SingletonImageLoader.get(context).enqueue(
                ImageRequest.Builder(context)
                    .data(avatar ?: "")
                    .size(SizeUtils.dp2px(30F))
                    .transformations(CircleCropTransformation())
                    .listener(
                        object : ImageRequest.Listener {
                            override fun onStart(request: ImageRequest) {
                            }

                            override fun onCancel(request: ImageRequest) {
                            }

                            // Failures are ignored, so no callback is made for them.
                            override fun onError(request: ImageRequest, result: ErrorResult) {
                            }

                            override fun onSuccess(
                                request: ImageRequest,
                                result: SuccessResult
                            ) {
                                // The second argument is true for any DataSource other than
                                // NETWORK, such as a memory or disk cache hit.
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
