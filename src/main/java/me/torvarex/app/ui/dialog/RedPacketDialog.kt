package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.ClaimRedPacket
import me.torvarex.app.network.entity.RedPacketInfo
import me.torvarex.app.ui.dialog.base.WrapContentPopup

/**
 * Popup for a red packet. Opening is handed to openCallback, and the caller reports back through
 * updateOpenRet or dismissLoading.
 */
class RedPacketDialog(val context: Context, val redPacketInfo: RedPacketInfo, val openCallback: (String) -> Unit) :
        WrapContentPopup(context) {

    /**
     * Both fields are Compose state, so setting them from outside the composition redraws the
     * content.
     */
    private var showLoading by mutableStateOf(false)
    private var openRetState: ClaimRedPacket? by mutableStateOf(null)

    init {
        val view = ComposeView(context).apply {
            setContent {
                // Keyed on the dialog so the same lambda instance is reused across recompositions.
                val onOpen = remember(this@RedPacketDialog) {
                    { redId: String ->
                        showLoading = true
                        // Loading is turned on before the callback and stays on until
                        // updateOpenRet or dismissLoading is called.
                        this@RedPacketDialog.openCallback(redId)
                        Unit
                    }
                }

                val onDismiss = remember(this@RedPacketDialog) {
                    {
                        this@RedPacketDialog.dismiss()
                        Unit
                    }
                }
                ReadPacketContent(
                        redPacketInfo = redPacketInfo,
                        openRet = openRetState,
                        showLoading = showLoading,
                        onOpen = onOpen,
                        onDismiss = onDismiss
                )
            }
        }
        setPopupGravity(Gravity.CENTER)
        setBackPressEnable(true)
        // Back press closes the dialog, but a touch outside does not.
        setOutSideDismiss(false)
        setContentView(view.inPopupWindow(context))
    }

    fun dismissLoading() {
        showLoading = false
    }

    /**
     * Passing null clears any earlier result as well as the loading state.
     */
    fun updateOpenRet(data: ClaimRedPacket?) {
        showLoading = false
        openRetState = data
    }
}
