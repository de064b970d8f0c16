package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.NftGoodsDetails
import me.torvarex.app.network.entity.Society
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import me.torvarex.app.utils.KVUtils

class FreeNftDialog constructor(
    context: Context,
    goodsDetails: NftGoodsDetails,
    society: Society,
    onJump: (String, String) -> Unit
) : WrapContentPopup(context) {

    init {
        val popupView = ComposeView(context)
        popupView.setContent {
            // The jump handler passes the two strings on and then dismisses; the trailing lambda
            // only dismisses.
            FreeNftContent(goodsDetails, society, { societyId, coverImageUrl ->
                onJump(societyId, coverImageUrl)
                dismiss()
            }) {
                dismiss()
            }
        }
        setContentView(popupView.inPopupWindow(context))
        this.popupGravity = Gravity.CENTER
    }

    override fun onShowing() {
        super.onShowing()
        // The user key is stored as soon as the dialog shows, so it is recorded even when closed
        // without a jump.
        KVUtils.putString("never_show_free_nft", KVUtils.userInfo?.userKey ?: "")
    }

}
