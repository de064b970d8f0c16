/*
 * Supplies a second OkHttpClient, built by NetModule.provideUploadHttpClient from a Context. get()
 * resolves the Context each time and passes it with the module to the static method, which rejects
 * a null client.
 */
package me.torvarex.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetModule_ProvideUploadHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  private final Provider<Context> contextProvider;

  private NetModule_ProvideUploadHttpClientFactory(NetModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideUploadHttpClient(module, contextProvider.get());
  }

  public static NetModule_ProvideUploadHttpClientFactory create(NetModule module,
      Provider<Context> contextProvider) {
    return new NetModule_ProvideUploadHttpClientFactory(module, contextProvider);
  }

  /**
   * This factory and NetModule_ProvideHttpClientFactory both return OkHttpClient. A consumer gets
   * one or the other only through the provider it is given.
   */
  public static OkHttpClient provideUploadHttpClient(NetModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideUploadHttpClient(context));
  }
}
