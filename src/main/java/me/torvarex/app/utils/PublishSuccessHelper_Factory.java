/*
 * Builds PublishSuccessHelper objects from a Context. create keeps the Context provider, and each
 * get fetches a Context and passes it to newInstance, which calls the constructor.
 */
package me.torvarex.app.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PublishSuccessHelper_Factory implements Factory<PublishSuccessHelper> {
  private final Provider<Context> contextProvider;

  private PublishSuccessHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PublishSuccessHelper get() {
    // Nothing is cached, so each call returns a new helper bound to whatever Context the provider
    // returns.
    return newInstance(contextProvider.get());
  }

  public static PublishSuccessHelper_Factory create(Provider<Context> contextProvider) {
    return new PublishSuccessHelper_Factory(contextProvider);
  }

  public static PublishSuccessHelper newInstance(Context context) {
    return new PublishSuccessHelper(context);
  }
}
