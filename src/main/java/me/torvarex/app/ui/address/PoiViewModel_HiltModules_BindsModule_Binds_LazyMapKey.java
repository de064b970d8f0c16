/*
 * Records PoiViewModel's fully qualified name as the lazy class key of its ViewModel binding.
 */
package me.torvarex.app.ui.address;

public final class PoiViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PoiViewModel keepFieldType;

  public static String lazyClassKeyName =
      "me.torvarex.app.ui.address.PoiViewModel";
}
