/*
 * Declares the method a Hilt component implements to inject SocietyVideoActivity's fields.
 */
package me.torvarex.app.ui.society.video;

public interface SocietyVideoActivity_GeneratedInjector {
  void injectSocietyVideoActivity(SocietyVideoActivity societyVideoActivity);
}
