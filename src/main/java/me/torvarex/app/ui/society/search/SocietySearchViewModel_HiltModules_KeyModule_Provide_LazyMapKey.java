/*
 * Holds the string map key for the KeyModule entry, which is the full class name.
 */
package me.torvarex.app.ui.society.search;

public final class SocietySearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SocietySearchViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.society.search.SocietySearchViewModel";
}
