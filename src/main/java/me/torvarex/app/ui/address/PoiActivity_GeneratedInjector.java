/*
 * Declares the single method through which Dagger injects a PoiActivity's members.
 */
package me.torvarex.app.ui.address;

public interface PoiActivity_GeneratedInjector {
  void injectPoiActivity(PoiActivity poiActivity);
}
