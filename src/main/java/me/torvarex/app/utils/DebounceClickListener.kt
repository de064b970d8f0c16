/*
 * Wraps a click listener so every click is tracked, but the wrapped listener runs at most once per
 * interval, in milliseconds. A runnable posted on the view re-enables it after that delay.
 */
package me.torvarex.app.utils

import android.view.View

import com.alibabacloud.rum.android.sdk.track.TrackInstrument

class DebounceClickListener(
    private val clickListener: View.OnClickListener,
    private val interval: Long
) : View.OnClickListener {

    private var enabled = true

    private val enableAgain = Runnable { enabled = true }

    override fun onClick(v: View?) {
        TrackInstrument.trackViewOnClick(v)
        if (enabled) {
            clickListener.onClick(v)
            enabled = false
            v?.postDelayed(enableAgain, interval)
        }
    }
}
