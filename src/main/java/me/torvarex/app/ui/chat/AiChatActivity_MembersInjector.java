/*
 * Fills the publishSuccessHelper field of an AiChatActivity from a Dagger provider. create wraps
 * the provider in a new injector, and injectMembers asks that provider for a value on every call,
 * so whether activities share one helper depends on the provider passed in.
 */
package me.torvarex.app.ui.chat;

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
public final class AiChatActivity_MembersInjector implements MembersInjector<AiChatActivity> {
  private final Provider<PublishSuccessHelper> publishSuccessHelperProvider;

  private AiChatActivity_MembersInjector(Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    this.publishSuccessHelperProvider = publishSuccessHelperProvider;
  }

  @Override
  public void injectMembers(AiChatActivity instance) {
    injectPublishSuccessHelper(instance, publishSuccessHelperProvider.get());
  }

  public static MembersInjector<AiChatActivity> create(
      Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    return new AiChatActivity_MembersInjector(publishSuccessHelperProvider);
  }

  public static void injectPublishSuccessHelper(AiChatActivity instance,
      PublishSuccessHelper publishSuccessHelper) {
    // Assigns the field directly, so publishSuccessHelper on AiChatActivity must not be private
    // and must be visible from this package.
    instance.publishSuccessHelper = publishSuccessHelper;
  }
}
