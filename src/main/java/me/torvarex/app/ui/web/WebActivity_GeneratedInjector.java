/*
 * Declares the hook through which the component injects a WebActivity's members.
 */
package me.torvarex.app.ui.web;

public interface WebActivity_GeneratedInjector {
  void injectWebActivity(WebActivity webActivity);
}
