/*
 * Dagger factory for SocietyVideoViewModel that builds the view model from an ApiService taken
 * from the provider given to create. Each get call draws an ApiService and passes it to
 * newInstance, and newInstance uses new, so every call returns a separate view model.
 */
package me.torvarex.app.ui.society.video;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

public final class SocietyVideoViewModel_Factory implements Factory<SocietyVideoViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private SocietyVideoViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SocietyVideoViewModel get() {
    // The provider is asked again on every call, not once up front.
    return newInstance(apiServiceProvider.get());
  }

  public static SocietyVideoViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SocietyVideoViewModel_Factory(apiServiceProvider);
  }

  /**
   * Bypasses the provider, so the caller supplies the ApiService.
   */
  public static SocietyVideoViewModel newInstance(ApiService apiService) {
    return new SocietyVideoViewModel(apiService);
  }
}
