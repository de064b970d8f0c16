/*
 * Serves KeyModule's constant true as a Dagger Factory. create returns one shared instance kept in
 * a nested holder class, and get and provide both just delegate to KeyModule.provide.
 */
package me.torvarex.app.ui.chat;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AiChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AiChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AiChatViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM initializes this holder only on the first create call, so the single instance is built
  // once and class initialization keeps that thread-safe.
  private static final class InstanceHolder {
    static final AiChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AiChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
