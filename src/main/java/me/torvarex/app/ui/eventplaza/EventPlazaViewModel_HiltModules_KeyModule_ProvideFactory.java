/*
 * Serves KeyModule's constant true as a Dagger Factory. create returns one shared instance from a
 * nested holder class, and get and provide both delegate to KeyModule.provide.
 */
package me.torvarex.app.ui.eventplaza;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EventPlazaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EventPlazaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EventPlazaViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM loads this holder only on the first create call, so the single instance is built once
  // and thread-safely through class initialization.
  private static final class InstanceHolder {
    static final EventPlazaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EventPlazaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
