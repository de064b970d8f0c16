/*
 * Draws a view into a new ARGB_8888 bitmap at its laid-out size, or, when it has no size yet,
 * first measures it without limits and lays it out at the origin.
 */
package me.torvarex.app.common.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

fun View.toBitmap(): Bitmap {
    if (width > 0 && height > 0) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            draw(canvas)
        }
    }

    measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    layout(0, 0, measuredWidth, measuredHeight)
    // Bitmap.createBitmap throws if either measured side is 0.
    return Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888).apply {
        val canvas = Canvas(this)
        draw(canvas)
    }
}
