package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import me.torvarex.app.ui.publish.SelectedGoodsBean

class LinkSocietyDialog(private val context: Context, selectedSociety: SocietyDetailBean? = null,
    canShowBack: Boolean,
    onClose: (society: SocietyDetailBean, producedEvent: SelectedGoodsBean) -> Unit): BottomSheetPopup(context) {
    val stateHolder = LinkSocietyStateHolder(context)

    override fun getContext(): Context {
        return context
    }

    init {
        val view = ComposeView(context).apply {
            setContent {
                LinkSocietyContent(selectedSociety, stateHolder, canShowBack) { society, goods ->
                    onClose(society, goods)
                    // The callback runs before dismissing, because dismissing clears stateHolder.
                    dismiss()
                }
            }
        }
        setContentView(view.inPopupWindow(context))
        // Tapping outside does not close the sheet.
        setOutSideDismiss(false)
    }

    override fun onDismiss() {
        super.onDismiss()
        // Each dialog owns its state holder, so it is cleared when the popup closes.
        stateHolder.onCleared()
    }
}
