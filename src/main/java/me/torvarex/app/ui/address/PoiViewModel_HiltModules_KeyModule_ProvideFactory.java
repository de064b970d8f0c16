/*
 * Supplies the key-set marker for PoiViewModel as a Boolean. One shared instance comes from
 * create(), and every get() returns the constant true from KeyModule.
 */
package me.torvarex.app.ui.address;

import dagger.internal.Factory;

public final class PoiViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PoiViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The primitive true is boxed when get() returns it as a Boolean.
   */
  public static boolean provide() {
    return PoiViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PoiViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PoiViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
