/*
 * Creates EditProfileViewModel objects. get() takes an ApiService from apiProvider and passes it
 * to newInstance, which runs the constructor.
 */
package me.torvarex.app.ui.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<ApiService> apiProvider;

  /**
   * Private constructor; callers obtain factories through create.
   */
  private EditProfileViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public EditProfileViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static EditProfileViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new EditProfileViewModel_Factory(apiProvider);
  }

  /**
   * Usable directly whenever an ApiService is already at hand, with no factory needed.
   */
  public static EditProfileViewModel newInstance(ApiService api) {
    return new EditProfileViewModel(api);
  }
}
