/*
 * Contract for marker views that render a MapContentInfo and report asynchronously loaded images
 * back.
 */
package me.torvarex.app.ui.view

import android.graphics.Bitmap
import me.torvarex.app.network.entity.MapContentInfo

interface ICustomMarker {
    var netImageLoadFinished: ((Bitmap, Boolean) -> Unit)?

    fun bindData(content: MapContentInfo,bitmap: Bitmap?, isSelected: Boolean)
}
