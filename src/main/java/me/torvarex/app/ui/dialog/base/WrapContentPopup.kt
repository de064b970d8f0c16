package me.torvarex.app.ui.dialog.base

import android.content.Context
import android.view.ViewGroup
import razerdp.basepopup.BasePopupWindow

/**
 * 自适应宽高的 pop 类
 */
open class WrapContentPopup(context: Context) :
    BasePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
