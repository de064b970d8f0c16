/*
 * Declares the single method a component calls to inject a HomeActivity's fields.
 */
package me.torvarex.app.ui.home.activity;

public interface HomeActivity_GeneratedInjector {
  void injectHomeActivity(HomeActivity homeActivity);
}
