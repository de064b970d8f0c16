/*
 * Supplies a GsonConverterFactory from NetModule with no other dependencies. get() forwards to the
 * static provideGsonConverterFactory, which calls the module and fails on null.
 */
package me.torvarex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.gson.GsonConverterFactory;

public final class NetModule_ProvideGsonConverterFactoryFactory implements Factory<GsonConverterFactory> {
  private final NetModule module;

  private NetModule_ProvideGsonConverterFactoryFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public GsonConverterFactory get() {
    return provideGsonConverterFactory(module);
  }

  public static NetModule_ProvideGsonConverterFactoryFactory create(NetModule module) {
    return new NetModule_ProvideGsonConverterFactoryFactory(module);
  }

  /**
   * This class keeps no result, so each get() calls the module again.
   */
  public static GsonConverterFactory provideGsonConverterFactory(NetModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGsonConverterFactory());
  }
}
