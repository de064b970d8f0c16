/*
 * Fills the updateManager field of a SplashActivity. create wraps a provider, and each
 * injectMembers call takes one AppUpdateManager from it and hands it to the static
 * injectUpdateManager, which can also be called directly with an existing instance.
 */
package me.torvarex.app.ui.splash;

import dagger.MembersInjector;
import dagger.internal.Provider;

import me.torvarex.app.utils.AppUpdateManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<AppUpdateManager> updateManagerProvider;

  private SplashActivity_MembersInjector(Provider<AppUpdateManager> updateManagerProvider) {
    this.updateManagerProvider = updateManagerProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectUpdateManager(instance, updateManagerProvider.get());
  }

  public static MembersInjector<SplashActivity> create(
      Provider<AppUpdateManager> updateManagerProvider) {
    return new SplashActivity_MembersInjector(updateManagerProvider);
  }

  public static void injectUpdateManager(SplashActivity instance,
      AppUpdateManager updateManager) {
    // This is a plain field write, so the field must be visible to this package and must not be
    // final.
    instance.updateManager = updateManager;
  }
}
