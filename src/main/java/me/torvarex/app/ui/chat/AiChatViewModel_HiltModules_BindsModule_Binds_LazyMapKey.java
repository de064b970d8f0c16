/*
 * Holds AiChatViewModel's fully qualified class name as a string key for BindsModule's map entry.
 * That string must keep matching the class's real name.
 */
package me.torvarex.app.ui.chat;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AiChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AiChatViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.chat.AiChatViewModel";
}
