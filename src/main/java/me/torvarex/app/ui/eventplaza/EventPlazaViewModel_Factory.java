/*
 * Builds EventPlazaViewModel objects for Dagger from an ApiService provider. create stores the
 * provider, and get fetches an ApiService and passes it to the static newInstance, which runs the
 * constructor.
 */
package me.torvarex.app.ui.eventplaza;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class EventPlazaViewModel_Factory implements Factory<EventPlazaViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private EventPlazaViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public EventPlazaViewModel get() {
    // The provider is asked again on every call, and newInstance calls new each time, so no two
    // get calls return the same view model.
    return newInstance(apiServiceProvider.get());
  }

  public static EventPlazaViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new EventPlazaViewModel_Factory(apiServiceProvider);
  }

  public static EventPlazaViewModel newInstance(ApiService apiService) {
    return new EventPlazaViewModel(apiService);
  }
}
