/*
 * Opens a preview of all of a message's images, starting at the given index.
 */
package me.torvarex.app.ui.chat

import android.content.Context
import me.torvarex.app.ui.dialog.ImagePreviewDialog
import me.torvarex.app.ui.dialog.PreviewBean

internal class ImagePreviewOpener(
    private val message: AiChatMessageUiModel,
    private val context: Context,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val previewList = message.chatEntity.imageList.map { imageUrl ->
            PreviewBean(
                type = "IMAGE",
                path = imageUrl,
            )
        }
        // Entries keep the imageList order, so index 2 still opens on the third image.
        ImagePreviewDialog(context, previewList, index).showPopupWindow()
    }
}
