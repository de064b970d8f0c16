/*
 * Records the view model's class name as a string for the lazy class-key map entry.
 */
package me.torvarex.app.ui.user;

public final class UserCenterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UserCenterViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.user.UserCenterViewModel";
}
