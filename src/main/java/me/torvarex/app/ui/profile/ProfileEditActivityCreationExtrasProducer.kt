/*
 * Supplies view model CreationExtras: it uses the given producer's result when a producer exists,
 * and otherwise falls back to the activity's default extras.
 */
package me.torvarex.app.ui.profile

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class ProfileEditActivityCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
