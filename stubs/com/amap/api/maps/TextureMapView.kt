// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): the map view drawn into a texture, used where the map sits under other views. A FrameLayout that
// owns an AMap model, draws its markers, hands its touches to it and records the lifecycle calls
// it is given.
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

open class TextureMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Builds the view with [options] applied to its map's UI settings. */
    constructor(context: Context, options: AMapOptions) : this(context) {
        options.applyTo(map.uiSettings)
    }

    /** The map shown by this view. */
    val map: AMap = AMap(this)

    /** True between onResume and onPause. */
    var isResumed: Boolean = false
        private set

    /** True after onDestroy. */
    var isDestroyed: Boolean = false
        private set

    init {
        setWillNotDraw(false)
    }

    /** Restores the camera stored by [onSaveInstanceState], if the bundle has one. */
    fun onCreate(savedInstanceState: Bundle?) {
        isDestroyed = false
        map.restoreState(savedInstanceState)
    }

    fun onResume() {
        isResumed = true
        invalidate()
    }

    fun onPause() {
        isResumed = false
    }

    fun onDestroy() {
        isResumed = false
        isDestroyed = true
        map.destroy()
    }

    fun onSaveInstanceState(outState: Bundle) {
        map.saveState(outState)
    }

    /** Nothing is cached by this view, so there is nothing to free. */
    fun onLowMemory() {}

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.onViewSized(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        map.render(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = map.onTouchEvent(event)
}
