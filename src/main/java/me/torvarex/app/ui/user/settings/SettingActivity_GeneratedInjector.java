/*
 * Declares the hook through which the component injects a SettingActivity's members.
 */
package me.torvarex.app.ui.user.settings;

public interface SettingActivity_GeneratedInjector {
  void injectSettingActivity(SettingActivity settingActivity);
}
