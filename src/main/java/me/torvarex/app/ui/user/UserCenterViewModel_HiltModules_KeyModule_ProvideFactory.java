/*
 * Supplies the key-set marker for UserCenterViewModel as a Factory. Both get and the static
 * provide delegate to KeyModule.provide, and create always returns one shared instance.
 */
package me.torvarex.app.ui.user;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UserCenterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UserCenterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UserCenterViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class delays building the shared instance until create first touches it.
  private static final class InstanceHolder {
    static final UserCenterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UserCenterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
