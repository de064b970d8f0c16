/*
 * Returns the activity's default ViewModelProvider.Factory each time it is invoked, to serve as
 * the factory producer for a view model lookup.
 */
package me.torvarex.app.ui.eventplaza

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class EventPlazaActivity_special_inlined_viewModels_default_1(
	private val activity: ComponentActivity,
): Function0<ViewModelProvider.Factory> {
	override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
