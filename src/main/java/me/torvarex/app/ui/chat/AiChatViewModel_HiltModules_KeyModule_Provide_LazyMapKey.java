/*
 * Holds AiChatViewModel's fully qualified class name as a string key for KeyModule's key-set
 * entry. It must equal the class's real name.
 */
package me.torvarex.app.ui.chat;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AiChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AiChatViewModel keepFieldType;

  public static String lazyClassKeyName = "me.torvarex.app.ui.chat.AiChatViewModel";
}
