/*
 * Dagger factory for SocietySearchViewModel that builds the view model from an ApiService taken
 * from the provider given to create. Each get call draws an ApiService and passes it to
 * newInstance, and newInstance uses new, so every call returns a separate view model.
 */
package me.torvarex.app.ui.society.search;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

public final class SocietySearchViewModel_Factory implements Factory<SocietySearchViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private SocietySearchViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SocietySearchViewModel get() {
    // The provider is asked again on every call, not once up front.
    return newInstance(apiServiceProvider.get());
  }

  public static SocietySearchViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SocietySearchViewModel_Factory(apiServiceProvider);
  }

  /**
   * Bypasses the provider, so the caller supplies the ApiService.
   */
  public static SocietySearchViewModel newInstance(ApiService apiService) {
    return new SocietySearchViewModel(apiService);
  }
}
