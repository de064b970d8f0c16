// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): the map view drawn into a
// texture, used where the map sits under other views; here the same view as MapView.
package com.amap.api.maps

import android.content.Context
import android.util.AttributeSet

open class TextureMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MapView(context, attrs, defStyleAttr) {
    constructor(context: Context, options: AMapOptions) : this(context) {
        options.applyTo(map.uiSettings)
    }
}
