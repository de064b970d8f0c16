/*
 * Builds UserCenterViewModel instances. create stores an ApiService provider, and each get takes
 * one ApiService from it and passes it to newInstance, which calls the constructor.
 */
package me.torvarex.app.ui.user;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UserCenterViewModel_Factory implements Factory<UserCenterViewModel> {
  private final Provider<ApiService> apiProvider;

  private UserCenterViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public UserCenterViewModel get() {
    // Nothing is cached here, so every get call builds a new view model.
    return newInstance(apiProvider.get());
  }

  public static UserCenterViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new UserCenterViewModel_Factory(apiProvider);
  }

  public static UserCenterViewModel newInstance(ApiService api) {
    return new UserCenterViewModel(api);
  }
}
