/*
 * Builds SmsLoginViewModel instances on demand. get() pulls an ApiService from the held provider
 * and hands it to newInstance, which calls the constructor.
 */
package me.torvarex.app.ui.login;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

public final class SmsLoginViewModel_Factory implements Factory<SmsLoginViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  /**
   * Private, so instances come only through create.
   */
  private SmsLoginViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SmsLoginViewModel get() {
    // The provider is queried again on every get() call.
    return newInstance(apiServiceProvider.get());
  }

  public static SmsLoginViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SmsLoginViewModel_Factory(apiServiceProvider);
  }

  /**
   * Static, so code that already holds an ApiService can build the view model without a factory.
   */
  public static SmsLoginViewModel newInstance(ApiService apiService) {
    return new SmsLoginViewModel(apiService);
  }
}
