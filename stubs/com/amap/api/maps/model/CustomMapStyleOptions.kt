// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a custom map style given as the
// style files' bytes. The stand-in map keeps it but draws no base map to apply it to.
package com.amap.api.maps.model

class CustomMapStyleOptions {
    private var enabled = false
    private var styleBytes: ByteArray? = null
    private var styleExtraBytes: ByteArray? = null

    fun isEnable(): Boolean = enabled

    fun getStyleData(): ByteArray? = styleBytes

    fun getStyleExtraData(): ByteArray? = styleExtraBytes

    fun setEnable(enable: Boolean): CustomMapStyleOptions = apply { enabled = enable }

    fun setStyleData(data: ByteArray?): CustomMapStyleOptions = apply { styleBytes = data }

    fun setStyleExtraData(data: ByteArray?): CustomMapStyleOptions = apply { styleExtraBytes = data }
}
