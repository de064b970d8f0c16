/*
 * Stores SmsLoginViewModel's class name as a string, beside a field of its type.
 */
package me.torvarex.app.ui.login;

public final class SmsLoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SmsLoginViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.login.SmsLoginViewModel";
}
