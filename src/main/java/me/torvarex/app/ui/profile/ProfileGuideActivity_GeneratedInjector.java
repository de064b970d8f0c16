/*
 * Declares one method through which a component injects a ProfileGuideActivity instance.
 */
package me.torvarex.app.ui.profile;

public interface ProfileGuideActivity_GeneratedInjector {
  void injectProfileGuideActivity(ProfileGuideActivity profileGuideActivity);
}
