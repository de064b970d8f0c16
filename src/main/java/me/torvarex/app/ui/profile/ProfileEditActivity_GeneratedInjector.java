/*
 * Declares one method through which a component injects a ProfileEditActivity instance.
 */
package me.torvarex.app.ui.profile;

public interface ProfileEditActivity_GeneratedInjector {
  void injectProfileEditActivity(ProfileEditActivity profileEditActivity);
}
