// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a pending camera change, made by
// CameraUpdateFactory and applied by AMap.moveCamera / animateCamera.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition

class CameraUpdate internal constructor(private val change: (CameraPosition, Projection) -> CameraPosition) {
    /** The camera this update leads to from [current], whose screen mapping is [projection]. */
    fun resolve(current: CameraPosition, projection: Projection): CameraPosition = change(current, projection)
}
