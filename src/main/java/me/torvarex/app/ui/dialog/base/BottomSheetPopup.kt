/*
 * Makes a content-sized popup sit at the bottom of the screen, overlap the navigation bar, slide
 * up from the bottom on show and slide back down on dismiss.
 */
package me.torvarex.app.ui.dialog.base

import android.content.Context
import android.view.Gravity
import android.view.animation.Animation
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

/**
 * 底部弹出 pop 类
 */
open class BottomSheetPopup(context: Context) : WrapContentPopup(context) {

    init {
        setPopupGravity(Gravity.BOTTOM)
        // Passing true lets the popup cover the navigation bar area; the mode set next refines
        // that overlay.
        setOverlayNavigationBar(true)
        // 0x30000000
        setOverlayNavigationBarMode(805306368)
    }

    /**
     * Show and dismiss both run for 250 ms so the two slides match; change both durations
     * together.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.FROM_BOTTOM)
            .toShow().apply {
                duration = 250
            }
    }
    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.TO_BOTTOM)
            .toDismiss().apply {
                duration = 250
            }
    }
}
