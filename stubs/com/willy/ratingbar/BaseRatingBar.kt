// Stand-in for the willy rating bar library (not served by the build's repositories): a small
// View that draws five stars, filled up to the current rating (fractions fill part of a star).
package com.willy.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

open class BaseRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The star count, size and colours are fixed here, and the attrs passed to the constructor are
     * never read. The library's bar takes its star count, star size, drawables and starting rating
     * from its attributes.
     */
    private val numStars = 5
    private val starSizePx = 12f * resources.displayMetrics.density
    private val starPaddingPx = 2f * resources.displayMetrics.density
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E0E0E0") }
    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB400") }
    private val starPath = Path()

    /** Current rating, kept between 0 and the number of stars. */
    var rating: Float = 0f
        set(value) {
            // Only code sets the rating here. The library's bar also changes it on touch and
            // reports each change to a rating listener; this stub has neither.
            val clamped = value.coerceIn(0f, numStars.toFloat())
            if (field != clamped) {
                field = clamped
                invalidate()
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = (numStars * starSizePx + (numStars - 1) * starPaddingPx).toInt() + paddingLeft + paddingRight
        val h = starSizePx.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0 until numStars) {
            val left = paddingLeft + i * (starSizePx + starPaddingPx)
            buildStar(left, paddingTop.toFloat(), starSizePx)
            canvas.drawPath(starPath, emptyPaint)
            val fill = (rating - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left, paddingTop.toFloat(), left + starSizePx * fill, paddingTop + starSizePx)
                canvas.drawPath(starPath, filledPaint)
                canvas.restore()
            }
        }
    }

    private fun buildStar(left: Float, top: Float, size: Float) {
        starPath.reset()
        val cx = left + size / 2
        val cy = top + size / 2
        val outer = size / 2
        val inner = outer * 0.4f
        for (k in 0 until 10) {
            val r = if (k % 2 == 0) outer else inner
            val angle = Math.toRadians((-90 + k * 36).toDouble())
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (k == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }
}
