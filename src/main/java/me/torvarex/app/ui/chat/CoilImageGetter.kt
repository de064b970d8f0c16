/*
 * Supplies images for text built by Html.fromHtml by returning an empty placeholder drawable at
 * once and loading the real image asynchronously through Coil's singleton loader. When a load
 * succeeds, the image is scaled to the TextView's content width, the placeholder gets the same
 * bounds, and the loaded drawable is stored inside it. If the view has no width yet, the scaling
 * waits for the next layout pass. After the swap, the text is set again and a posted invalidate
 * and relayout redraw the view with the new sizes.
 */
package me.torvarex.app.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.TextView
import coil3.Image
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.target.Target
import com.blankj.utilcode.util.LogUtils
import me.torvarex.app.ui.chat.components.ImageSize

class CoilImageGetter(private val context: Context, val textView: TextView, private val imageSizeMap: Map<String, ImageSize>) : Html.ImageGetter {

    /**
     * Html keeps the returned object in its image span, so the later swap inside this same
     * placeholder is what makes the picture appear.
     */
    override fun getDrawable(source: String?): Drawable {
        val drawablePlaceholder = DrawablePlaceholder()
        val request = ImageRequest.Builder(context)
            .data(source)
            .target(object : Target {
                // Nothing is shown while loading; the placeholder stays at zero size.
                override fun onStart(placeholder: Image?) {

                }

                override fun onSuccess(result: Image) {
                    val drawable = result.asDrawable(context.resources)
                    // 在TextView的Layout完成时设置图片尺寸
                    if (textView.width > 0) {
                        LogUtils.dTag("chatdev", "getDrawable: source = ${source}, > 0")
                        adjustBounds(this@CoilImageGetter, drawable, drawablePlaceholder, textView.width)
                    } else {
                        LogUtils.dTag("chatdev", "getDrawable: source = ${source}, doOnLayout")
                        // 监听布局完成
                        val view = this@CoilImageGetter.textView
                        // The view is already laid out but reports width zero, so adjustBounds
                        // gets a non-positive content width and falls back to the image's
                        // intrinsic size.
                        if (view.isLaidOut && !view.isLayoutRequested) {
                            adjustBounds(this@CoilImageGetter, drawable, drawablePlaceholder, view.width)
                        } else {
                            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                                    // The listener removes itself first, so it handles only the
                                    // first layout change after registration.
                                    v.removeOnLayoutChangeListener(this)
                                    adjustBounds(this@CoilImageGetter, drawable, drawablePlaceholder, v.width)
                                }
                            })
                        }
                    }
                }

                // On error the placeholder keeps no drawable and draws nothing.
                override fun onError(error: Image?) {
                }
            })
            .build()

        val imageLoader: ImageLoader = SingletonImageLoader.get(context)
        imageLoader.enqueue(request)

        return drawablePlaceholder
    }

    /**
     * The wrapper is handed to Html before the image exists, and its bounds are set from outside.
     * Drawing, alpha and color filter are passed to the wrapped drawable, and with none it reports
     * zero intrinsic size.
     */
    private class DrawablePlaceholder : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            drawable?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            drawable?.colorFilter = colorFilter
        }

        override fun getIntrinsicWidth(): Int = drawable?.intrinsicWidth ?: 0

        override fun getIntrinsicHeight(): Int = drawable?.intrinsicHeight ?: 0

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSPARENT
    }

    companion object {
        private fun adjustBounds(getter: CoilImageGetter, drawable: Drawable, drawablePlaceholder: DrawablePlaceholder, width: Int) {
            // The content width is the view width minus the horizontal padding.
            val textViewWidth = width - getter.textView.paddingLeft - getter.textView.paddingRight

            if (textViewWidth > 0) {
                val intrinsicHeight = drawable.intrinsicHeight
                val intrinsicWidth = drawable.intrinsicWidth

                // 等比例缩放以适应TextView宽度
                val newWidth = textViewWidth
                // The height keeps the aspect ratio. For a content width of 900 and a 400×300
                // image, the bounds become 900×675.
                val newHeight = (newWidth * (intrinsicHeight.toFloat() / intrinsicWidth)).toInt()

                drawable.setBounds(0, 0, newWidth, newHeight)

                // The span measures the placeholder, so its bounds must match the real drawable's.
                drawablePlaceholder.setBounds(0, 0, newWidth, newHeight)
            } else {
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawablePlaceholder.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            }

            drawablePlaceholder.drawable = drawable
            // Setting the same text again makes the spans re-measure with the placeholder's new
            // bounds.
            getter.textView.setText(getter.textView.text, TextView.BufferType.SPANNABLE)
            // Posting defers the refresh, and the check skips it once the view is detached from
            // its window.
            getter.textView.post {
                if (getter.textView.windowToken != null) {
                    getter.textView.invalidate()
                    getter.textView.requestLayout()
                }
            }
        }
    }
}
