/*
 * Declares the method a Hilt component implements to inject SocietySquareActivity's fields.
 */
package me.torvarex.app.ui.society.square;

public interface SocietySquareActivity_GeneratedInjector {
  void injectSocietySquareActivity(SocietySquareActivity societySquareActivity);
}
