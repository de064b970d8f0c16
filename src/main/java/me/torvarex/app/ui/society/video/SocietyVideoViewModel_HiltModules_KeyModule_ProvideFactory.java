/*
 * Dagger factory for the KeyModule map entry; get returns the true from KeyModule.provide, boxed
 * as a Boolean.
 */
package me.torvarex.app.ui.society.video;

import dagger.internal.Factory;

public final class SocietyVideoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SocietyVideoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SocietyVideoViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, when create first reads it, so every caller shares one factory.
   */
  private static final class InstanceHolder {
    static final SocietyVideoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SocietyVideoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
