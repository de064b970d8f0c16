/*
 * Produces PublishViewModel instances. Each get() takes an ApiService from the provider and passes
 * it to newInstance, which invokes the constructor.
 */
package me.torvarex.app.ui.publish;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

public final class PublishViewModel_Factory implements Factory<PublishViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  /**
   * Private, so factories are only made through create.
   */
  private PublishViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PublishViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static PublishViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new PublishViewModel_Factory(apiServiceProvider);
  }

  /**
   * Static, so a PublishViewModel can be built from an existing ApiService without a factory.
   */
  public static PublishViewModel newInstance(ApiService apiService) {
    return new PublishViewModel(apiService);
  }
}
