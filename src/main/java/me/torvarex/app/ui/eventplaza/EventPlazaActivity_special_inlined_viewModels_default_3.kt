/*
 * Provides CreationExtras for a view model lookup, taking them from the given producer when one
 * exists.
 */
package me.torvarex.app.ui.eventplaza

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class EventPlazaActivity_special_inlined_viewModels_default_3(
	private val extrasProducer: Function0<CreationExtras>?,
	private val activity: ComponentActivity,
): Function0<CreationExtras> {
	/**
	 * Falls back to the activity's default extras only when no producer was given; a producer's
	 * result is used as is.
	 */
	override operator fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
