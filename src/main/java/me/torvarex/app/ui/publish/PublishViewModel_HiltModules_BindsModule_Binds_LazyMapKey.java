/*
 * Records PublishViewModel's class name as a string, with a field of its type.
 */
package me.torvarex.app.ui.publish;

public final class PublishViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PublishViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.publish.PublishViewModel";
}
