// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): an icon image for markers.
package com.amap.api.maps.model

import android.graphics.Bitmap

/**
 * A marker icon: the bitmap it is drawn from and its size in pixels.
 */
class BitmapDescriptor(val bitmap: Bitmap) {
    val width: Int get() = bitmap.width

    val height: Int get() = bitmap.height
}
