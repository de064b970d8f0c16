/*
 * Declares one method through which a component injects a NicknameEditActivity instance.
 */
package me.torvarex.app.ui.profile;

public interface NicknameEditActivity_GeneratedInjector {
  void injectNicknameEditActivity(NicknameEditActivity nicknameEditActivity);
}
