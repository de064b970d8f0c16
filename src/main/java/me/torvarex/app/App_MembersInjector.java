/*
 * Fills the App's imageLoader field from the graph. injectMembers pulls one ImageLoader from the
 * provider and passes it to the static injectImageLoader, which writes the field.
 */
package me.torvarex.app;

import coil3.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<ImageLoader> imageLoaderProvider;

  private App_MembersInjector(Provider<ImageLoader> imageLoaderProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(App instance) {
    // Each call asks the provider again, so whether the same loader comes back depends on the
    // binding's scope.
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  public static MembersInjector<App> create(Provider<ImageLoader> imageLoaderProvider) {
    return new App_MembersInjector(imageLoaderProvider);
  }

  public static void injectImageLoader(App instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
