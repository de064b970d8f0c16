/*
 * Records SmsLoginViewModel's class name as a string, with a field of its type.
 */
package me.torvarex.app.ui.login;

public final class SmsLoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SmsLoginViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.login.SmsLoginViewModel";
}
