/*
 * Declares one method through which a component injects an AvatarEditActivity instance.
 */
package me.torvarex.app.ui.profile;

public interface AvatarEditActivity_GeneratedInjector {
  void injectAvatarEditActivity(AvatarEditActivity avatarEditActivity);
}
