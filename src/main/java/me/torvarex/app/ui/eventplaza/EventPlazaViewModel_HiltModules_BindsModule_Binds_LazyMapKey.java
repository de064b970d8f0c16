/*
 * Holds EventPlazaViewModel's fully qualified class name as a string key for BindsModule's map
 * entry. The string must keep matching the real class name.
 */
package me.torvarex.app.ui.eventplaza;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EventPlazaViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EventPlazaViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.eventplaza.EventPlazaViewModel";
}
