/*
 * An image view that clips its content to a rounded rectangle and can stroke a border around it.
 * Radius, border width and color come from XML attributes, defaulting to 0, 0 and transparent. The
 * setters update the same fields and paint, then invalidate, so each onDraw rebuilds the clip from
 * current values.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import me.torvarex.app.R

class LdRoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val path = Path()
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private var cornerRadius: Float
    private var borderWidth: Float
    private var borderColor: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LdRoundedImageView)
        cornerRadius =
            a.getDimension(R.styleable.LdRoundedImageView_cornerRadius, 0f)
        borderWidth =
            a.getDimension(R.styleable.LdRoundedImageView_borderWidth, 0f)
        borderColor =
            a.getColor(R.styleable.LdRoundedImageView_borderColor, Color.TRANSPARENT)
        a.recycle()

        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth
    }

    override fun onDraw(canvas: Canvas) {
        // The path is reused across draws, so it is reset before the current rectangle is added.
        path.reset()
        // Inset by half the border width so a stroke centered on this edge stays inside the view:
        // width 100 and border 4 give 2 to 98, and the stroke then covers 0 to 100.
        val rect = RectF(
            borderWidth / 2,
            borderWidth / 2,
            width.toFloat() - borderWidth / 2,
            height.toFloat() - borderWidth / 2
        )
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        // Clipping before super.onDraw confines the image to the rounded shape.
        canvas.clipPath(path)

        super.onDraw(canvas)

        // Draw the border
        if (borderWidth > 0) {
            val borderRect = RectF(
                borderWidth / 2,
                borderWidth / 2,
                width.toFloat() - borderWidth / 2,
                height.toFloat() - borderWidth / 2
            )
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint)
        }
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    fun setBorderWidth(width: Float) {
        borderWidth = width
        borderPaint.strokeWidth = width
        invalidate()
    }

    fun setBorderColor(color: Int) {
        borderColor = color
        borderPaint.color = color
        invalidate()
    }
}
