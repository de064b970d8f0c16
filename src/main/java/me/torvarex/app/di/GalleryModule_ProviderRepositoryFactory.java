/*
 * Builds GalleryRepository objects for Dagger from a GalleryModule instance and a Context
 * provider. get() resolves the Context on each call and passes both to the static
 * providerRepository, which calls the module's method and throws if it returns null.
 */
package me.torvarex.app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import me.torvarex.app.gallery.repository.GalleryRepository;

public final class GalleryModule_ProviderRepositoryFactory implements Factory<GalleryRepository> {
  /**
   * The repository is built by calling this module object, so create() must be given a non-null
   * instance.
   */
  private final GalleryModule module;

  private final Provider<Context> contextProvider;

  private GalleryModule_ProviderRepositoryFactory(GalleryModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public GalleryRepository get() {
    return providerRepository(module, contextProvider.get());
  }

  public static GalleryModule_ProviderRepositoryFactory create(GalleryModule module,
      Provider<Context> contextProvider) {
    return new GalleryModule_ProviderRepositoryFactory(module, contextProvider);
  }

  /**
   * The module is passed in explicitly because providerRepository is an instance method of
   * GalleryModule.
   */
  public static GalleryRepository providerRepository(GalleryModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providerRepository(context));
  }
}
