/*
 * Clears the activity's red packet dialog reference when that popup is dismissed.
 */
package me.torvarex.app.ui.home.activity

import razerdp.basepopup.BasePopupWindow

private class HomeActivityRedPacketDismissListener(private val activity: HomeActivity) :
    BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        activity.redPacketDialog = null
    }
}
