/*
 * Opens a preview dialog that shows only the generated image from the bean.
 */
package me.torvarex.app.ui.chat

import android.content.Context
import me.torvarex.app.network.entity.AiChatGenImageBean
import me.torvarex.app.ui.dialog.ImagePreviewDialog
import me.torvarex.app.ui.dialog.PreviewBean

internal class GenImagePreviewAction(
    private val context: Context,
    private val bean: AiChatGenImageBean,
) : () -> Unit {
    override fun invoke() {
        // The list has a single entry, so the starting index 0 is the only valid position.
        ImagePreviewDialog(
            context,
            listOf(
                PreviewBean(
                    type = "IMAGE",
                    path = bean.image,
                ),
            ),
            0,
        ).showPopupWindow()
    }
}
