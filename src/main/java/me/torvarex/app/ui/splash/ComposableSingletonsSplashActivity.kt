/*
 * Holds an empty composable that SplashActivity sets as its content.
 */
package me.torvarex.app.ui.splash

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSplashActivity {
  internal var emptyContent: @Composable () -> Unit = {
  }
}
