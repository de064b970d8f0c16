package com.valnorix.compose.markdown.latex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlin.math.ceil

/**
 * Draws a formula into a bitmap. No math typesetting engine is bundled, so the formula is drawn as
 * its source lines (split on `\\`) in a serif italic face, one line under another.
 */
object LatexBitmapLoader {

    /**
     * Returns null for a blank formula.
     */
    fun createDrawable(latex: String, latexConfig: LatexConfig): Drawable? {
        val lines = latex.trim()
            .removeSurrounding("$$")
            .removeSurrounding("$")
            .split("\\\\")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        if (lines.isEmpty()) return null

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = latexConfig.textSize
            color = latexConfig.textColor
            typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC)
        }
        val metrics = paint.fontMetrics
        val lineHeight = ceil(metrics.descent - metrics.ascent).toInt()
        val textWidth = lines.maxOf { ceil(paint.measureText(it)).toInt() }
        val width = (textWidth + latexConfig.padding * 2).coerceAtLeast(1)
        val height = (lineHeight * lines.size + latexConfig.padding * 2).coerceAtLeast(1)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(latexConfig.backgroundColor)
        lines.forEachIndexed { index, line ->
            val baseline = latexConfig.padding + index * lineHeight - metrics.ascent
            canvas.drawText(line, latexConfig.padding.toFloat(), baseline, paint)
        }
        return BitmapDrawable(null, bitmap)
    }
}
