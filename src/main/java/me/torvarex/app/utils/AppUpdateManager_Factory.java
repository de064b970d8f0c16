/*
 * Builds AppUpdateManager objects from three dependencies: a Context, an ApiService and an
 * UploadDownloadApiService. create captures one provider for each, get takes a value from all
 * three, and newInstance passes them to the constructor in that order. The static newInstance can
 * also be used without any providers.
 */
package me.torvarex.app.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;
import me.torvarex.app.api.UploadDownloadApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppUpdateManager_Factory implements Factory<AppUpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UploadDownloadApiService> uploadDownloadApiServiceProvider;

  private AppUpdateManager_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UploadDownloadApiService> uploadDownloadApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.uploadDownloadApiServiceProvider = uploadDownloadApiServiceProvider;
  }

  @Override
  public AppUpdateManager get() {
    // The arguments are fetched left to right on every get, and nothing is cached, so each call
    // builds a new manager.
    return newInstance(contextProvider.get(), apiServiceProvider.get(), uploadDownloadApiServiceProvider.get());
  }

  public static AppUpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UploadDownloadApiService> uploadDownloadApiServiceProvider) {
    return new AppUpdateManager_Factory(contextProvider, apiServiceProvider, uploadDownloadApiServiceProvider);
  }

  // The argument order must match the AppUpdateManager constructor exactly.
  public static AppUpdateManager newInstance(Context context, ApiService apiService,
      UploadDownloadApiService uploadDownloadApiService) {
    return new AppUpdateManager(context, apiService, uploadDownloadApiService);
  }
}
