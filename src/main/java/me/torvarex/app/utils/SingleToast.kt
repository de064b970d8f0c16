/*
 * Shows one styled text toast at a time, posting calls made off the main thread back onto it
 * before any view is built. The resource-id overloads resolve their text and hand it to the
 * CharSequence overload, which builds a fresh text view and passes it to showView. showView
 * cancels the toast still on screen, gets a new Toast from getViewToast, sets duration, gravity
 * and offsets, then shows it. The toast references and the saved default offsets are shared across
 * all calls.
 */
package me.torvarex.app.utils

import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import com.blankj.utilcode.util.Utils
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.torvarex.app.R

object SingleToast {
    @JvmStatic
    fun show(
        context: Context,
        text: CharSequence?,
        len: Int = Toast.LENGTH_SHORT,
        gravity: Int = Gravity.CENTER,
    ) {
        // Toasts must be shown from the main thread
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // Re-runs this same overload on the main thread, where the thread check passes and the
            // toast is built and shown.
            MainScope().launch(Dispatchers.Main) {
                show(context, text, len, gravity)
            }
            return
        }
        showView(context, createTextView(context).apply { this.text = text }, len, gravity)
    }

    @JvmStatic
    fun show(
        resId: Int,
        len: Int = Toast.LENGTH_SHORT,
        gravity: Int = Gravity.CENTER,
    ) {
        // Takes the application context from Utils.getApp(), so callers with only a resource id
        // need no context of their own.
        val context = Utils.getApp()
        show(context, context.resources.getText(resId), len, gravity)
    }

    @JvmStatic
    fun show(
        context: Context,
        resId: Int,
        len: Int = Toast.LENGTH_SHORT,
        gravity: Int = Gravity.CENTER,
    ) {
        show(context, context.resources.getText(resId), len, gravity)
    }

    /**
     * Builds a new centered view on each call with the H6 appearance, toast text color and toast
     * background; wrap_content sizing keeps the bubble as small as its text.
     */
    private fun createTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            gravity = Gravity.CENTER
            TextViewCompat.setTextAppearance(this, R.style.H6)
            setTextColor(context.resources.getColor(R.color.color_toast_text_default, context.theme))
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            background = ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.bg_toast_default,
                context.theme
            )
        }
    }

    /**
     * The current Toast is also held strongly so it stays cancellable while shown; it is replaced
     * by a new Toast on the next call.
     */
    @Volatile
    private var mViewToast: WeakReference<Toast?>? = null
    @Volatile
    private var mCurrentToast: Toast? = null
    private var mViewXOffset = 0
    private var mViewYOffset = 0
    /**
     * Returns the toast still held or creates one from the application context inside a
     * class-level lock; the second check inside the lock stops two threads from each creating a
     * toast.
     */
    private fun getViewToast(context: Context): Toast {
        val toast = mViewToast?.get()
        if (toast != null) {
            return toast
        }
        synchronized(SingleToast::class.java) {
            val existingToast = mViewToast?.get()
            if (existingToast == null) {
                val t = Toast(context.applicationContext)
                mCurrentToast = t
                mViewToast = WeakReference(t)
                // Records the offsets a new Toast starts with, so BOTTOM placement can reuse them.
                mViewXOffset = t.xOffset
                mViewYOffset = t.yOffset
            }
        }
        return mViewToast?.get()!!
    }

    fun showView(
        context: Context,
        view: View,
        len: Int = Toast.LENGTH_SHORT,
        gravity: Int = Gravity.CENTER,
    ) {
        // Cancels the visible toast and drops the weak reference, so getViewToast builds a new
        // Toast for every showView call.
        mViewToast?.get()?.cancel()
        mViewToast = null
        getViewToast(context).apply {
            duration = len
            when (gravity) {
                // The dimension is negated to move a centered toast upward; a 40px dimension gives
                // a y offset of -40.
                Gravity.CENTER -> setGravity(
                    gravity,
                    0,
                    -context.resources.getDimensionPixelOffset(R.dimen.center_toast_y_offset)
                )

                // Bottom toasts keep the default offsets saved when the toast was created; any
                // other gravity gets no offset.
                Gravity.BOTTOM -> setGravity(
                    gravity,
                    mViewXOffset,
                    mViewYOffset
                )

                else -> setGravity(
                    gravity,
                    0,
                    0
                )
            }
            this.view = view
            show()
        }
    }

    @JvmStatic
    fun cancel() {
        mViewToast?.get()?.cancel()
    }
}
