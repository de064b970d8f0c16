// Stand-in for the AMap 3D map SDK (a map renderer, not rebuilt): a marker placed on the map. It
// keeps its position, icons, anchor, visibility, z-order and attached object, runs its icon
// animations, and asks its map to redraw whenever one of these changes.
package com.amap.api.maps.model

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import com.amap.api.maps.AMap
import com.amap.api.maps.Projection
import com.amap.api.maps.model.animation.Animation

class Marker(private val map: AMap, options: MarkerOptions) {
    private val iconList = ArrayList(options.icons)
    private var animation: Animation? = null
    private var animationListener: Animation.AnimationListener? = null
    private var runningAnimator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // How the icon is drawn right now; marker animations change these.
    internal var drawScaleX = 1f
    internal var drawScaleY = 1f
    internal var drawRotation = 0f

    var position: LatLng = options.position
        set(value) {
            field = value
            map.refresh()
        }

    val icons: ArrayList<BitmapDescriptor> get() = ArrayList(iconList)

    var anchorU: Float = options.anchorU
        private set
    var anchorV: Float = options.anchorV
        private set

    var isVisible: Boolean = options.isVisible
        set(value) {
            field = value
            map.refresh()
        }

    var zIndex: Float = options.zIndex
        set(value) {
            field = value
            map.refresh()
        }

    var snippet: String? = options.snippet
    var title: String? = options.title
    val isFlat: Boolean = options.isFlat
    val isDraggable: Boolean = options.isDraggable

    /** Any object the app attaches to this marker. */
    var `object`: Any? = null

    /** True once the marker has been taken off its map. */
    var isRemoved: Boolean = false
        private set

    /** Replaces the icon; a null icon keeps the current one. */
    fun setIcon(icon: BitmapDescriptor?) {
        if (icon == null) return
        iconList.clear()
        iconList.add(icon)
        map.refresh()
    }

    fun setAnchor(u: Float, v: Float) {
        anchorU = u
        anchorV = v
        map.refresh()
    }

    /** Sets the animation that the next [startAnimation] runs. */
    fun setAnimation(animation: Animation?) {
        this.animation = animation
    }

    fun setAnimationListener(listener: Animation.AnimationListener?) {
        animationListener = listener
    }

    /**
     * Runs the animation set by [setAnimation] on the main thread, stopping one still running.
     * Returns false when there is no animation to run or the marker was removed.
     */
    fun startAnimation(): Boolean {
        val anim = animation ?: return false
        if (isRemoved) return false
        runningAnimator?.cancel()
        val listener = animationListener
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(anim.durationMillis)
        animator.addUpdateListener {
            anim.applyTo(this, it.animatedFraction)
            map.refresh()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                listener?.onAnimationStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                if (runningAnimator === animator) runningAnimator = null
                if (anim.fillMode == Animation.FILL_MODE_FORWARDS) {
                    anim.applyTo(this@Marker, 1f)
                } else {
                    drawScaleX = 1f
                    drawScaleY = 1f
                    drawRotation = 0f
                }
                map.refresh()
                listener?.onAnimationEnd()
            }
        })
        runningAnimator = animator
        anim.applyTo(this, 0f)
        animator.start()
        return true
    }

    /** Takes the marker off the map. */
    fun remove() {
        if (isRemoved) return
        isRemoved = true
        runningAnimator?.cancel()
        runningAnimator = null
        map.removeMarker(this)
    }

    /** Takes the marker off the map and drops its icons. */
    fun destroy() {
        remove()
        iconList.clear()
        `object` = null
    }

    /**
     * Draws the icon on [canvas] at the marker's screen place under [projection], pinned at its
     * anchor and with the current animation scale and rotation. Called by the map when it renders.
     */
    fun draw(canvas: Canvas, projection: Projection) {
        if (!isVisible || isRemoved) return
        val icon = iconList.firstOrNull() ?: return
        val point = projection.toScreenLocation(position)
        canvas.save()
        canvas.translate(point.x.toFloat(), point.y.toFloat())
        canvas.rotate(drawRotation)
        canvas.scale(drawScaleX, drawScaleY)
        canvas.drawBitmap(icon.bitmap, -icon.width * anchorU, -icon.height * anchorV, paint)
        canvas.restore()
    }

    /** Whether the screen point (x, y) falls on the drawn icon under [projection]. */
    fun hitTest(projection: Projection, x: Float, y: Float): Boolean {
        if (!isVisible || isRemoved) return false
        val icon = iconList.firstOrNull() ?: return false
        val point = projection.toScreenLocation(position)
        val left = point.x - icon.width * anchorU * drawScaleX
        val top = point.y - icon.height * anchorV * drawScaleY
        return x >= left && x <= left + icon.width * drawScaleX && y >= top && y <= top + icon.height * drawScaleY
    }
}
