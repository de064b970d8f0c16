/*
 * Declares the hook through which the component injects a SplashActivity's members.
 */
package me.torvarex.app.ui.splash;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
