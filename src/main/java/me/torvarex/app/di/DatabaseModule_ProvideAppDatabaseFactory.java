/*
 * Dagger factory that turns a Context provider into the app database by calling DatabaseModule's
 * provider method, rejecting a null result.
 */
package me.torvarex.app.di;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import me.torvarex.app.database.TorvarexDatabase;

/**
 * Each get() builds a new database through the module; the component's scope keeps one.
 */
public final class DatabaseModule_ProvideAppDatabaseFactory implements Factory<TorvarexDatabase> {
  private final Provider<Context> contextProvider;

  private DatabaseModule_ProvideAppDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TorvarexDatabase get() {
    return provideAppDatabase(contextProvider.get());
  }

  /**
   * create only stores the provider; no database is built until get runs.
   */
  public static DatabaseModule_ProvideAppDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideAppDatabaseFactory(contextProvider);
  }

  public static TorvarexDatabase provideAppDatabase(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so a missing database fails at
    // injection rather than later.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAppDatabase(context));
  }
}
