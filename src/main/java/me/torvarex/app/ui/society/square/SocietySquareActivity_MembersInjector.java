/*
 * Fills SocietySquareActivity's publishSuccessHelper field for Dagger. injectMembers takes a
 * PublishSuccessHelper from the provider given to create and passes it to the static
 * injectPublishSuccessHelper, which writes the field directly. The field therefore cannot be
 * private, and it stays unset until injection has run on the activity.
 */
package me.torvarex.app.ui.society.square;

import dagger.MembersInjector;
import dagger.internal.Provider;

import me.torvarex.app.utils.PublishSuccessHelper;

public final class SocietySquareActivity_MembersInjector implements MembersInjector<SocietySquareActivity> {
  private final Provider<PublishSuccessHelper> publishSuccessHelperProvider;

  private SocietySquareActivity_MembersInjector(
      Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    this.publishSuccessHelperProvider = publishSuccessHelperProvider;
  }

  @Override
  public void injectMembers(SocietySquareActivity instance) {
    // Asks the provider again on each call; injecting again overwrites the earlier helper.
    injectPublishSuccessHelper(instance, publishSuccessHelperProvider.get());
  }

  public static MembersInjector<SocietySquareActivity> create(
      Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    return new SocietySquareActivity_MembersInjector(publishSuccessHelperProvider);
  }

  public static void injectPublishSuccessHelper(SocietySquareActivity instance,
      PublishSuccessHelper publishSuccessHelper) {
    instance.publishSuccessHelper = publishSuccessHelper;
  }
}
