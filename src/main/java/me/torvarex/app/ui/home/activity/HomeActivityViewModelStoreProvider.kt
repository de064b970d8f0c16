/*
 * Supplies the activity's ViewModelStore, reading it afresh each time the provider is invoked.
 */
package me.torvarex.app.ui.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class HomeActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
