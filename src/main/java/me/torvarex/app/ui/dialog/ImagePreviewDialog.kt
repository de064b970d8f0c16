/*
 * Shows a list of preview items in a popup, one page per item. The class builds a ComposeView that
 * hosts ImagePreviewContent, with its close callback wired to the popup's dismiss, and wraps it
 * through inPopupWindow as the popup content. The pager state inside the composable holds the
 * current page, and the position label reads it. Showing and dismissing both use a 200 ms scale
 * animation from the center.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.animation.Animation
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

/**
 * The index is the page to open first. ImagePreviewContent clamps it, so an out-of-range value
 * opens the nearest end of the list.
 */
class ImagePreviewDialog(
    context: Context,
    list: List<PreviewBean>,
    index: Int
) : WrapContentPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // The close callback is this popup's dismiss, so a tap anywhere on the content
                // closes the popup.
                ImagePreviewContent(list, index) {
                    dismiss()
                }
            }
        }

        // 将 ComposeView 添加到 PopupWindow
        setContentView(composeView.inPopupWindow(context))

    }

    /**
     * The show animation scales from the center over 200 ms. The dismiss animation below uses the
     * same origin and duration, so opening and closing mirror each other.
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

/**
 * Full-screen pager over list, opened at index. A video item shows its cover with a play mark;
 * any other item shows its path. A tap anywhere calls onClose.
 */
@Composable
fun ImagePreviewContent(
    list: List<PreviewBean>,
    index: Int,
    onClose: () -> Unit
) {
    // The start page is clamped to the list range. For an empty list, coerceAtLeast raises the
    // upper bound to 0 so coerceIn never gets a max below its min. With 3 items, index 5 opens
    // page 2 and index -1 opens page 0.
    val pagerState = rememberPagerState(initialPage = index.coerceIn(0, (list.size - 1).coerceAtLeast(0))) { list.size }
    // The close click sits on the outer box, so taps on any page reach it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .noRippleClick { onClose() }
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val item = list[page]
            // The type is compared with the exact string "VIDEO". Any other value, including a
            // different letter case, is handled as an image.
            val isVideo = item.type == "VIDEO"
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A video prefers its cover and falls back to its path. Any other item prefers its
                // path and falls back to its cover. If both are null, the model is null.
                AsyncImage(
                    model = if (isVideo) item.coverImage ?: item.path else item.path ?: item.coverImage,
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                // The play mark is drawn after the image, so it lies on top of it, centered at
                // 48dp.
                if (isVideo) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_gallery_video_play_btn),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp)
                    )
                }
            }
        }
        // The position label shows only when there is more than one item to page through.
        if (list.size > 1) {
            // currentPage is zero-based, so the label adds 1. With 4 items on the first page, it
            // reads 1/4.
            Text(
                text = "${pagerState.currentPage + 1}/${list.size}",
                color = Color.White,
                fontSize = 14.sp,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 56.dp)
            )
        }
    }
}
