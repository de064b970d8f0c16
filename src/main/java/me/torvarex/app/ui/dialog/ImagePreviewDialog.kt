package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.animation.Animation
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

/**
 * Popup that shows the list starting at the given index. The content's close callback dismisses
 * the popup.
 */
class ImagePreviewDialog(
    context: Context,
    list: List<PreviewBean>,
    index: Int
) : WrapContentPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                ImagePreviewContent(list, index) {
                    dismiss()
                }
            }
        }

        // 将 ComposeView 添加到 PopupWindow
        setContentView(composeView.inPopupWindow(context))

    }

    /**
     * Show and dismiss both scale around the center over 200 ms, so the two animations mirror each
     * other.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)
            .toShow()
            .apply {
                duration = 200L
            }
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withScale(ScaleConfig.CENTER)
            .toDismiss()
            .apply {
                duration = 200L
            }
    }

}
