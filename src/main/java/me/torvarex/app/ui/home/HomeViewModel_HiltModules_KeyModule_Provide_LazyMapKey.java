/*
 * Holds HomeViewModel's fully qualified class name as a string key for KeyModule's key-set entry.
 * It must keep matching the real class name.
 */
package me.torvarex.app.ui.home;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.home.HomeViewModel";
}
