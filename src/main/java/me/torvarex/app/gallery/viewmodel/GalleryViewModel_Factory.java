/*
 * Dagger factory for GalleryViewModel. create() wraps a repository provider, and get() takes a
 * repository from that provider and passes it to newInstance(), which calls the constructor.
 * Because the constructor is private, create() is the only way to obtain a factory.
 */
package me.torvarex.app.gallery.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;
import me.torvarex.app.gallery.repository.GalleryRepository;

/**
 * Builds GalleryViewModel. Each get() looks up the repository again and caches nothing here.
 */
public final class GalleryViewModel_Factory implements Factory<GalleryViewModel> {
  private final Provider<GalleryRepository> repositoryProvider;

  private GalleryViewModel_Factory(Provider<GalleryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GalleryViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static GalleryViewModel_Factory create(Provider<GalleryRepository> repositoryProvider) {
    return new GalleryViewModel_Factory(repositoryProvider);
  }

  public static GalleryViewModel newInstance(GalleryRepository repository) {
    return new GalleryViewModel(repository);
  }
}
