/*
 * Builds a Retrofit instance through NetModule from an OkHttpClient and a GsonConverterFactory,
 * each taken from its own provider. get() resolves both and passes them to provideRetrofit, which
 * calls the module and rejects a null result.
 */
package me.torvarex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetModule module;

  /**
   * Two factories in this package return OkHttpClient, so which client arrives here depends on the
   * provider passed to create().
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  private NetModule_ProvideRetrofitFactory(NetModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched before the converter factory, following argument order. Both are
    // fetched again on every get(), because nothing is stored in this class.
    return provideRetrofit(module, clientProvider.get(), gsonConverterFactoryProvider.get());
  }

  public static NetModule_ProvideRetrofitFactory create(NetModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new NetModule_ProvideRetrofitFactory(module, clientProvider, gsonConverterFactoryProvider);
  }

  /**
   * Static entry point that takes already-resolved dependencies, so it can be called without any
   * providers.
   */
  public static Retrofit provideRetrofit(NetModule instance, OkHttpClient client,
      GsonConverterFactory gsonConverterFactory) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(client, gsonConverterFactory));
  }
}
