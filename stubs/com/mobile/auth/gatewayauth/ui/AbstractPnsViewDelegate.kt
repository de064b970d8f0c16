// Stand-in for the carrier number-auth SDK's custom-layout delegate (a sign-in service, not
// rebuilt; see PhoneNumberAuthHelper): told about the view once its layout is inflated.
package com.mobile.auth.gatewayauth.ui

import android.view.View

abstract class AbstractPnsViewDelegate {
    abstract fun onViewCreated(view: View)
}
