/*
 * Inflates a red packet marker layout into itself to satisfy ICustomMarker. bindData ignores its
 * arguments and nothing in this class calls netImageLoadFinished, so the marker always shows the
 * layout as inflated.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.FrameLayout
import me.torvarex.app.databinding.ViewMarkerRedPacketBinding
import me.torvarex.app.network.entity.MapContentInfo

class RedPacketMarkerView : FrameLayout, ICustomMarker {

    constructor(context: Context) : super(context) {
        inflatViews(context)
    }
    
    private fun inflatViews(context: Context) {
        ViewMarkerRedPacketBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun bindData(content: MapContentInfo, bitmap: Bitmap?, isSelected: Boolean) {
    }

    override var netImageLoadFinished: ((bitmap: Bitmap, needAddSource: Boolean) -> Unit)? = null
}
