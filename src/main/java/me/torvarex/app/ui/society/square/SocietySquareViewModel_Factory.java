/*
 * Dagger factory for SocietySquareViewModel that builds the view model from an ApiService taken
 * from the provider given to create. Each get call draws an ApiService and passes it to
 * newInstance, and newInstance uses new, so every call returns a separate view model.
 */
package me.torvarex.app.ui.society.square;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

public final class SocietySquareViewModel_Factory implements Factory<SocietySquareViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private SocietySquareViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SocietySquareViewModel get() {
    // The provider is asked again on every call, not once up front.
    return newInstance(apiServiceProvider.get());
  }

  public static SocietySquareViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SocietySquareViewModel_Factory(apiServiceProvider);
  }

  /**
   * Bypasses the provider, so the caller supplies the ApiService.
   */
  public static SocietySquareViewModel newInstance(ApiService apiService) {
    return new SocietySquareViewModel(apiService);
  }
}
