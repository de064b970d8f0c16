/*
 * Declares the method a Hilt component implements to inject SocietySearchActivity's fields.
 */
package me.torvarex.app.ui.society.search;

public interface SocietySearchActivity_GeneratedInjector {
  void injectSocietySearchActivity(SocietySearchActivity societySearchActivity);
}
