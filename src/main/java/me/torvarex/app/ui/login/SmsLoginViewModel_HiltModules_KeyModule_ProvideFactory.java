/*
 * Supplies the key-set marker for SmsLoginViewModel. get() and provide() both delegate to
 * KeyModule.provide(), so the value is always true.
 */
package me.torvarex.app.ui.login;

import dagger.internal.Factory;

public final class SmsLoginViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SmsLoginViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SmsLoginViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, the first time create() touches this holder, so every create()
   * call returns that same factory.
   */
  private static final class InstanceHolder {
    static final SmsLoginViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SmsLoginViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
