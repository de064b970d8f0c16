/*
 * Produces the UploadDownloadApiService by handing NetModule a Retrofit instance. get() takes the
 * Retrofit from its provider and calls provideUploadApiService, which asks the module to build the
 * service and throws if the module returns null.
 */
package me.torvarex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import me.torvarex.app.api.UploadDownloadApiService;

import retrofit2.Retrofit;

public final class NetModule_ProvideUploadApiServiceFactory implements Factory<UploadDownloadApiService> {
  private final NetModule module;

  /**
   * Two factories in this package produce Retrofit, so the one used here depends on the provider
   * handed to create().
   */
  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideUploadApiServiceFactory(NetModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UploadDownloadApiService get() {
    return provideUploadApiService(module, retrofitProvider.get());
  }

  public static NetModule_ProvideUploadApiServiceFactory create(NetModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideUploadApiServiceFactory(module, retrofitProvider);
  }

  /**
   * Static so the service can be built from a ready Retrofit without creating a factory object.
   */
  public static UploadDownloadApiService provideUploadApiService(NetModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideUploadApiService(retrofit));
  }
}
