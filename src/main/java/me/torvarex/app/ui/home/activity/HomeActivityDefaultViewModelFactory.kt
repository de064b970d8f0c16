/*
 * Wraps the activity as a factory producer that returns its default ViewModelProvider.Factory,
 * read on each invocation rather than at construction.
 */
package me.torvarex.app.ui.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class HomeActivityDefaultViewModelFactory(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
