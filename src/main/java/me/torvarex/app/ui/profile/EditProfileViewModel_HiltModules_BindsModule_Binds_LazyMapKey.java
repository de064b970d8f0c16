/*
 * Keeps EditProfileViewModel's class name as a string, next to a field typed as that class.
 */
package me.torvarex.app.ui.profile;

public final class EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EditProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.profile.EditProfileViewModel";
}
