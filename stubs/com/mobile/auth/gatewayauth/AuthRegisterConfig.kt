// Stand-in for the carrier number-auth SDK's custom-view registrations (a sign-in service, not
// rebuilt; see PhoneNumberAuthHelper): a view to place on the auth page, and a layout plus the
// delegate that wires it up once inflated.
package com.mobile.auth.gatewayauth

import android.view.View
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

class AuthRegisterViewConfig private constructor(val view: View, val rootViewId: Int) {
    class Builder {
        private var view: View? = null
        private var rootViewId = 0

        fun setView(view: View) = apply { this.view = view }
        fun setRootViewId(id: Int) = apply { rootViewId = id }
        fun build() = AuthRegisterViewConfig(checkNotNull(view) { "setView() was not called" }, rootViewId)
    }
}

class AuthRegisterXmlConfig private constructor(val layoutId: Int, val delegate: AbstractPnsViewDelegate) {
    class Builder {
        private var layoutId = 0
        private var delegate: AbstractPnsViewDelegate? = null

        fun setLayout(layoutId: Int, delegate: AbstractPnsViewDelegate) = apply {
            this.layoutId = layoutId
            this.delegate = delegate
        }

        fun build() = AuthRegisterXmlConfig(layoutId, checkNotNull(delegate) { "setLayout() was not called" })
    }
}
