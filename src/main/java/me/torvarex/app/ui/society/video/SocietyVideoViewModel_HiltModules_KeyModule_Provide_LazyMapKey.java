/*
 * Holds the string map key for the KeyModule entry: the full class name.
 */
package me.torvarex.app.ui.society.video;

public final class SocietyVideoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SocietyVideoViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.society.video.SocietyVideoViewModel";
}
