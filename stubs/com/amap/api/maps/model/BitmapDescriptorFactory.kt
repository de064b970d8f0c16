// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): builds marker icons.
package com.amap.api.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {
    /** Wraps a bitmap as a marker icon; the bitmap is used as is, not copied. */
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap): BitmapDescriptor = BitmapDescriptor(bitmap)
}
