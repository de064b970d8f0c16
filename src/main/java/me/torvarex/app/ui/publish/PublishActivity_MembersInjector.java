/*
 * Fills PublishActivity's apiService field. injectMembers takes one ApiService from the held
 * provider and writes it through the static injectApiService, which code holding its own instance
 * and service can also call directly.
 */
package me.torvarex.app.ui.publish;

import dagger.MembersInjector;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

public final class PublishActivity_MembersInjector implements MembersInjector<PublishActivity> {
  private final Provider<ApiService> apiServiceProvider;

  private PublishActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(PublishActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static MembersInjector<PublishActivity> create(Provider<ApiService> apiServiceProvider) {
    return new PublishActivity_MembersInjector(apiServiceProvider);
  }

  public static void injectApiService(PublishActivity instance, ApiService apiService) {
    // Assigns the field directly, so apiService in PublishActivity must stay visible to this
    // package and not be private.
    instance.apiService = apiService;
  }
}
