package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.chat.AiChatViewModel
import me.torvarex.app.ui.dialog.base.WrapContentPopup

class AiWriteDialog(context: Context, viewModel: AiChatViewModel, onImageAdd: () -> Unit, onSend: (Pair<String, String>, List<String>, String) -> Unit) : WrapContentPopup(context) {

    init {
        contentView = ComposeView(context).apply {
            setContent {
                // Recomposes whenever the view model's selected media list changes, so removals
                // made here and any additions appear while the dialog stays open.
                val selectedImages by viewModel.selectedMedias.collectAsStateWithLifecycle()
                // Send forwards type, image and content to the caller before dismissing; close
                // only dismisses.
                AiWriteContent(selectedImages,
                    onImageAdd = {
                        onImageAdd()
                    },
                    onImageRemove = {
                        viewModel.removeMediaById(it)
                    },
                    onSend = { type, image, content ->
                        onSend(type, image, content)
                        dismiss()
                    },
                    onClose = {
                        dismiss()
                    },
                )
            }
        }.inPopupWindow(context)
        setPopupGravity(Gravity.CENTER)
        setKeyboardAdaptive(true)
    }
}
