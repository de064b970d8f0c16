/*
 * Declares the single method a component calls to inject an EventPlazaActivity's fields.
 */
package me.torvarex.app.ui.eventplaza;

public interface EventPlazaActivity_GeneratedInjector {
  void injectEventPlazaActivity(EventPlazaActivity eventPlazaActivity);
}
