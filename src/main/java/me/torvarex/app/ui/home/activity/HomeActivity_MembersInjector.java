/*
 * Fills two fields of a HomeActivity, msgManager and publishSuccessHelper, from Dagger providers.
 * create wraps both providers in a new injector. injectMembers asks each provider once per call
 * and writes the result through the static inject methods, which callers can also use to set one
 * field on its own.
 */
package me.torvarex.app.ui.home.activity;

import dagger.MembersInjector;
import dagger.internal.Provider;

import me.torvarex.app.utils.MsgManager;
import me.torvarex.app.utils.PublishSuccessHelper;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<MsgManager> msgManagerProvider;

  private final Provider<PublishSuccessHelper> publishSuccessHelperProvider;

  private HomeActivity_MembersInjector(Provider<MsgManager> msgManagerProvider,
      Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    this.msgManagerProvider = msgManagerProvider;
    this.publishSuccessHelperProvider = publishSuccessHelperProvider;
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // MsgManager is set before PublishSuccessHelper. If either provider throws, injection stops
    // there, and any field not yet written stays at its previous value.
    injectMsgManager(instance, msgManagerProvider.get());
    injectPublishSuccessHelper(instance, publishSuccessHelperProvider.get());
  }

  public static MembersInjector<HomeActivity> create(Provider<MsgManager> msgManagerProvider,
      Provider<PublishSuccessHelper> publishSuccessHelperProvider) {
    return new HomeActivity_MembersInjector(msgManagerProvider, publishSuccessHelperProvider);
  }

  public static void injectMsgManager(HomeActivity instance, MsgManager msgManager) {
    // Assigns the field directly, so msgManager and publishSuccessHelper on HomeActivity must not
    // be private and must be visible from this package.
    instance.msgManager = msgManager;
  }

  public static void injectPublishSuccessHelper(HomeActivity instance,
      PublishSuccessHelper publishSuccessHelper) {
    instance.publishSuccessHelper = publishSuccessHelper;
  }
}
