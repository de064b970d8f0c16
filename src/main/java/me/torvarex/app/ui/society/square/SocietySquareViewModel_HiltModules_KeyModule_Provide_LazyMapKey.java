/*
 * Holds the string map key for the KeyModule entry, which is the full class name.
 */
package me.torvarex.app.ui.society.square;

public final class SocietySquareViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SocietySquareViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.society.square.SocietySquareViewModel";
}
