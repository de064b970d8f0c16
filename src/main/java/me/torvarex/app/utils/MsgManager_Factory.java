/*
 * Builds MsgManager objects from an ApiService and an AiChatDao. create keeps a provider for each,
 * and get fetches both and passes them to newInstance, which calls the constructor.
 */
package me.torvarex.app.utils;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;
import me.torvarex.app.database.AiChatDao;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MsgManager_Factory implements Factory<MsgManager> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AiChatDao> daoProvider;

  private MsgManager_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AiChatDao> daoProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public MsgManager get() {
    // The ApiService is fetched before the DAO, and each get builds a new MsgManager.
    return newInstance(apiServiceProvider.get(), daoProvider.get());
  }

  public static MsgManager_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AiChatDao> daoProvider) {
    return new MsgManager_Factory(apiServiceProvider, daoProvider);
  }

  // Callers can use this directly when both dependencies are already at hand.
  public static MsgManager newInstance(ApiService apiService, AiChatDao dao) {
    return new MsgManager(apiService, dao);
  }
}
