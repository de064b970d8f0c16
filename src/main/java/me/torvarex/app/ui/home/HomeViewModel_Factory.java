/*
 * Builds HomeViewModel objects for Dagger. create stores providers for ApiService and MsgManager,
 * and each get call asks both providers and hands the results to the static newInstance, which
 * runs the constructor. Code that already holds both dependencies can call newInstance directly.
 */
package me.torvarex.app.ui.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;
import me.torvarex.app.utils.MsgManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<MsgManager> msgManagerProvider;

  private HomeViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<MsgManager> msgManagerProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.msgManagerProvider = msgManagerProvider;
  }

  @Override
  public HomeViewModel get() {
    // Arguments are fetched in constructor order, ApiService first and then MsgManager.
    // newInstance calls new, so every get yields a separate view model.
    return newInstance(apiServiceProvider.get(), msgManagerProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<MsgManager> msgManagerProvider) {
    return new HomeViewModel_Factory(apiServiceProvider, msgManagerProvider);
  }

  public static HomeViewModel newInstance(ApiService apiService, MsgManager msgManager) {
    return new HomeViewModel(apiService, msgManager);
  }
}
