/*
 * Declares the single injection method through which Dagger fills a GalleryActivity's members.
 */
package me.torvarex.app.gallery;

public interface GalleryActivity_GeneratedInjector {
  void injectGalleryActivity(GalleryActivity galleryActivity);
}
