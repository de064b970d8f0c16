/*
 * Fills the publishSuccessHelper field of a WebActivity. create wraps a provider, and each
 * injectMembers call takes one PublishSuccessHelper and passes it to the static
 * injectPublishSuccessHelper, which does the assignment and can also be called on its own.
 */
package me.torvarex.app.ui.web;

import dagger.MembersInjector;
import dagger.internal.Provider;

import me.torvarex.app.utils.PublishSuccessHelper;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class WebActivity_MembersInjector implements MembersInjector<WebActivity> {
  private final Provider<PublishSuccessHelper> publishSuccessHelperProvider;

  private WebActivity_MembersInjector(
      Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    this.publishSuccessHelperProvider = publishSuccessHelperProvider;
  }

  @Override
  public void injectMembers(WebActivity instance) {
    injectPublishSuccessHelper(instance, publishSuccessHelperProvider.get());
  }

  public static MembersInjector<WebActivity> create(
      Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    return new WebActivity_MembersInjector(publishSuccessHelperProvider);
  }

  public static void injectPublishSuccessHelper(WebActivity instance,
      PublishSuccessHelper publishSuccessHelper) {
    // This is a direct field write, so the field must stay non-private and non-final.
    instance.publishSuccessHelper = publishSuccessHelper;
  }
}
