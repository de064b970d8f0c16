/*
 * Returns the activity's ViewModelStore, so view models obtained through it share that store's
 * lifetime.
 */
package me.torvarex.app.ui.eventplaza

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class EventPlazaActivity_special_inlined_viewModels_default_2(
	private val activity: ComponentActivity,
): Function0<ViewModelStore> {
	override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
