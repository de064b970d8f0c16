/*
 * Records the view model's class name as a string for the key-set entry.
 */
package me.torvarex.app.ui.user;

public final class UserCenterViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UserCenterViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.user.UserCenterViewModel";
}
