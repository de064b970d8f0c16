/*
 * Dagger factory that turns a Context provider into a Coil ImageLoader through ImageLoaderModule,
 * rejecting a null result.
 */
package me.torvarex.app.di;

import android.content.Context;
import coil3.ImageLoader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Each get() builds a new loader through the module; the component's scope keeps one.
 */
public final class ImageLoaderModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final Provider<Context> contextProvider;

  private ImageLoaderModule_ProvideImageLoaderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageLoader get() {
    return provideImageLoader(contextProvider.get());
  }

  /**
   * create only stores the provider; no loader is built until get runs.
   */
  public static ImageLoaderModule_ProvideImageLoaderFactory create(Provider<Context> contextProvider) {
    return new ImageLoaderModule_ProvideImageLoaderFactory(contextProvider);
  }

  public static ImageLoader provideImageLoader(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so a missing loader fails at
    // injection rather than later.
    return Preconditions.checkNotNullFromProvides(ImageLoaderModule.INSTANCE.provideImageLoader(context));
  }
}
