/*
 * A LinearLayout whose width is capped by a maxWidth attribute before normal measuring and raised
 * to a minWidth attribute afterwards; a value of 0 for either turns that limit off.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class MaxSizeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var maxWidth: Int = 0
    private var minWidth: Int = 0

    init {
        context.obtainStyledAttributes(attrs, me.torvarex.app.R.styleable.MaxSizeLinearLayout, 0, 0).apply {
            maxWidth = getDimensionPixelSize(me.torvarex.app.R.styleable.MaxSizeLinearLayout_maxWidth, 0)
            minWidth = getDimensionPixelSize(me.torvarex.app.R.styleable.MaxSizeLinearLayout_minWidth, 0)
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        var finalWidthMeasureSpec = widthMeasureSpec

        // Example with maxWidth 300: EXACTLY 500 becomes EXACTLY 300, AT_MOST 500 becomes AT_MOST
        // 300, UNSPECIFIED becomes AT_MOST 300, and EXACTLY or AT_MOST at 300 or less pass through
        // unchanged.
        if (maxWidth > 0) {
            when {
                widthMode == MeasureSpec.EXACTLY && widthSize > maxWidth -> {
                    // 如果布局宽度是精确值且超过最大宽度，则设置为最大宽度
                    finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
                }
                widthMode == MeasureSpec.AT_MOST && widthSize > maxWidth -> {
                    // 如果布局宽度是最大值且超过最大宽度，则设置为最大宽度
                    finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                }
                widthMode == MeasureSpec.UNSPECIFIED -> {
                    // 如果宽度模式是不确定，设置为AT_MOST以限制最大宽度
                    finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)

                }
            }
        }

        // 调用父类的onMeasure方法来测量布局
        super.onMeasure(finalWidthMeasureSpec, heightMeasureSpec)

        // 获取布局测量宽度，并确保不小于最小宽度
        val measuredWidth = measuredWidth
        // Only the measured width is raised, after the children were measured against the narrower
        // spec; with minWidth 120, a measured 80 becomes 120. Because this runs after the cap, a
        // minWidth larger than maxWidth wins.
        if (minWidth > 0 && measuredWidth < minWidth) {
            // 如果测量宽度小于最小宽度，则设置为最小宽度
            setMeasuredDimension(minWidth, measuredHeight)
        }

    }
}
