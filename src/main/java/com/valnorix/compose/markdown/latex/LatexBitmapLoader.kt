package com.valnorix.compose.markdown.latex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import org.scilab.forge.jlatexmath.ParseException
import ru.noties.jlatexmath.JLatexMathDrawable

/**
 * Typesets a formula with jlatexmath-android and draws it into a bitmap, sized to the typeset
 * formula plus the padding.
 */
object LatexBitmapLoader {

    /**
     * Returns null for a blank formula, or one that jlatexmath can't parse.
     */
    fun createDrawable(latex: String, latexConfig: LatexConfig): Drawable? {
        val formula = latex.trim()
            .removeSurrounding("$$")
            .removeSurrounding("$")
            .trim()
        if (formula.isEmpty()) return null

        val math = try {
            JLatexMathDrawable.builder(formula)
                .textSize(latexConfig.textSize)
                .color(latexConfig.textColor)
                .background(latexConfig.backgroundColor)
                .padding(latexConfig.padding)
                .align(JLatexMathDrawable.ALIGN_LEFT)
                .build()
        } catch (e: ParseException) {
            return null
        }
        val width = math.intrinsicWidth.coerceAtLeast(1)
        val height = math.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        math.setBounds(0, 0, width, height)
        math.draw(Canvas(bitmap))
        return BitmapDrawable(null, bitmap)
    }
}
