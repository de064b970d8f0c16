/*
 * Yields CreationExtras for building a ViewModel: the producer's result when it is non-null,
 * otherwise the activity's default extras.
 */
package me.torvarex.app.ui.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class HomeActivityViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The fallback applies both when no producer is given and when it returns null.
        extrasProducer?.invoke()?.let { return it }
        return activity.defaultViewModelCreationExtras
    }
}
