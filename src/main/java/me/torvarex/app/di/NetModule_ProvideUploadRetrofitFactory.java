/*
 * Builds a second Retrofit through NetModule.provideUploadRetrofit from an OkHttpClient and a
 * GsonConverterFactory supplied by providers. get() fetches both and passes them to the static
 * provideUploadRetrofit, which calls the module and throws on a null result. Its shape matches
 * NetModule_ProvideRetrofitFactory; only the module method it calls differs.
 */
package me.torvarex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetModule_ProvideUploadRetrofitFactory implements Factory<Retrofit> {
  private final NetModule module;

  /**
   * Resolved on every get(). Because more than one factory here supplies OkHttpClient, the client
   * that arrives depends on the provider passed to create().
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  private NetModule_ProvideUploadRetrofitFactory(NetModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before the converter factory, and neither value is kept between
    // calls.
    return provideUploadRetrofit(module, clientProvider.get(), gsonConverterFactoryProvider.get());
  }

  public static NetModule_ProvideUploadRetrofitFactory create(NetModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider) {
    return new NetModule_ProvideUploadRetrofitFactory(module, clientProvider, gsonConverterFactoryProvider);
  }

  public static Retrofit provideUploadRetrofit(NetModule instance, OkHttpClient client,
      GsonConverterFactory gsonConverterFactory) {
    return Preconditions.checkNotNullFromProvides(instance.provideUploadRetrofit(client, gsonConverterFactory));
  }
}
