/*
 * Supplies the OkHttpClient that NetModule builds from a Context. get() resolves the Context
 * provider and passes it, along with the module, to provideHttpClient, whose null check turns a
 * null module result into an exception.
 */
package me.torvarex.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  /**
   * Read on each get() rather than at construction, so a Context is fetched only when a client is
   * requested.
   */
  private final Provider<Context> contextProvider;

  private NetModule_ProvideHttpClientFactory(NetModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module, contextProvider.get());
  }

  public static NetModule_ProvideHttpClientFactory create(NetModule module,
      Provider<Context> contextProvider) {
    return new NetModule_ProvideHttpClientFactory(module, contextProvider);
  }

  /**
   * Static so a component can call it directly without building a factory object.
   */
  public static OkHttpClient provideHttpClient(NetModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClient(context));
  }
}
