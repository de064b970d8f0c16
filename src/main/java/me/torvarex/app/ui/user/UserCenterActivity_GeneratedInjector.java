/*
 * Declares the hook through which the component injects a UserCenterActivity's members.
 */
package me.torvarex.app.ui.user;

public interface UserCenterActivity_GeneratedInjector {
  void injectUserCenterActivity(UserCenterActivity userCenterActivity);
}
