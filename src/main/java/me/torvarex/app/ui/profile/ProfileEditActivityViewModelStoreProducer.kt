/*
 * Returns the activity's own ViewModelStore when invoked, which scopes any view models obtained
 * through it to that activity.
 */
package me.torvarex.app.ui.profile

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ProfileEditActivityViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
