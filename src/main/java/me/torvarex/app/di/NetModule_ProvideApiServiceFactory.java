/*
 * Dagger factory that asks a NetModule instance to build ApiService from the Retrofit its provider
 * supplies, rejecting a null result.
 */
package me.torvarex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import me.torvarex.app.api.ApiService;
import retrofit2.Retrofit;

/**
 * The service comes from whatever Retrofit the provider yields.
 */
public final class NetModule_ProvideApiServiceFactory implements Factory<ApiService> {
  /**
   * NetModule is held as an instance here, not reached as a singleton object, and
   * provideApiService is called on it.
   */
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideApiServiceFactory(NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideApiService(module, retrofitProvider.get());
  }

  public static NetModule_ProvideApiServiceFactory create(NetModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideApiServiceFactory(module, retrofitProvider);
  }

  public static ApiService provideApiService(NetModule instance, Retrofit retrofit) {
    // A null ApiService from the module throws here, at injection time.
    return Preconditions.checkNotNullFromProvides(instance.provideApiService(retrofit));
  }
}
