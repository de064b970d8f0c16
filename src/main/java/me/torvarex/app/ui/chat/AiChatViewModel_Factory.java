/*
 * Builds AiChatViewModel objects for Dagger. create stores providers for the chat DAO and for
 * ApiService, and each get call asks both providers and hands the results to newInstance, which
 * runs the constructor. Because newInstance is static, code that already holds both dependencies
 * can build the view model without any providers.
 */
package me.torvarex.app.ui.chat;

import dagger.internal.Factory;
import dagger.internal.Provider;

import me.torvarex.app.api.ApiService;
import me.torvarex.app.database.AiChatDao;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AiChatViewModel_Factory implements Factory<AiChatViewModel> {
  private final Provider<AiChatDao> chatDaoProvider;

  private final Provider<ApiService> apiServiceProvider;

  private AiChatViewModel_Factory(Provider<AiChatDao> chatDaoProvider,
      Provider<ApiService> apiServiceProvider) {
    this.chatDaoProvider = chatDaoProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AiChatViewModel get() {
    // Dependencies are fetched in constructor order, DAO first and then ApiService. newInstance
    // calls new, so every get returns a separate view model.
    return newInstance(chatDaoProvider.get(), apiServiceProvider.get());
  }

  public static AiChatViewModel_Factory create(Provider<AiChatDao> chatDaoProvider,
      Provider<ApiService> apiServiceProvider) {
    return new AiChatViewModel_Factory(chatDaoProvider, apiServiceProvider);
  }

  public static AiChatViewModel newInstance(AiChatDao chatDao, ApiService apiService) {
    return new AiChatViewModel(chatDao, apiService);
  }
}
