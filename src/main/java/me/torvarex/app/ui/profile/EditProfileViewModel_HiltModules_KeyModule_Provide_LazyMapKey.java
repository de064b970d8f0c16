/*
 * Holds EditProfileViewModel's class name as a string, together with a field of that type.
 */
package me.torvarex.app.ui.profile;

public final class EditProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EditProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.profile.EditProfileViewModel";
}
