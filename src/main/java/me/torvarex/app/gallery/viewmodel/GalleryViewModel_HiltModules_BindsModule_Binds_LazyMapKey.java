/*
 * Records GalleryViewModel's fully qualified name as the lazy class key of its ViewModel binding.
 */
package me.torvarex.app.gallery.viewmodel;

public final class GalleryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static GalleryViewModel keepFieldType;

  public static String lazyClassKeyName =
      "me.torvarex.app.gallery.viewmodel.GalleryViewModel";
}
