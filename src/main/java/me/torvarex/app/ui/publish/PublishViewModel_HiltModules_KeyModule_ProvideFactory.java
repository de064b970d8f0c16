/*
 * Supplies the key-set marker for PublishViewModel. get() and provide() both defer to
 * KeyModule.provide(), so the result is always true.
 */
package me.torvarex.app.ui.publish;

import dagger.internal.Factory;

public final class PublishViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PublishViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PublishViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates INSTANCE once, on the first create() call that reaches this holder, and every
   * later call reuses that same factory.
   */
  private static final class InstanceHolder {
    static final PublishViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PublishViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
