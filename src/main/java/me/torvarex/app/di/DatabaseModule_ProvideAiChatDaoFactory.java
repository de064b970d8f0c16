/*
 * Supplies AiChatDao objects to Dagger. get() pulls a TorvarexDatabase from its provider and
 * passes it to the static provideAiChatDao, which asks the DatabaseModule singleton for the DAO
 * and throws through checkNotNullFromProvides if the module returns null.
 */
package me.torvarex.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import me.torvarex.app.database.AiChatDao;
import me.torvarex.app.database.TorvarexDatabase;

public final class DatabaseModule_ProvideAiChatDaoFactory implements Factory<AiChatDao> {
  private final Provider<TorvarexDatabase> databaseProvider;

  private DatabaseModule_ProvideAiChatDaoFactory(Provider<TorvarexDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AiChatDao get() {
    return provideAiChatDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideAiChatDaoFactory create(
      Provider<TorvarexDatabase> databaseProvider) {
    return new DatabaseModule_ProvideAiChatDaoFactory(databaseProvider);
  }

  /**
   * Static so callers can get a DAO without a factory; nothing is kept here, so each call asks the
   * module again.
   */
  public static AiChatDao provideAiChatDao(TorvarexDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAiChatDao(database));
  }
}
