/*
 * Supplies a LiveStreamDao to Dagger. The factory holds only a Provider for AppDatabase. Each
 * get() call resolves that database and passes it to DatabaseModule's provideLiveStreamDao. The
 * static create() builds the factory, and the static provideLiveStreamDao() obtains a DAO when the
 * caller already has the database.
 */
package com.cyvabex.di;

import com.cyvabex.data.local.AppDatabase;
import com.cyvabex.data.local.LiveStreamDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideLiveStreamDaoFactory implements Factory<LiveStreamDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public DatabaseModule_ProvideLiveStreamDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public LiveStreamDao get() {
    return provideLiveStreamDao(appDatabaseProvider.get());
  }

  public static DatabaseModule_ProvideLiveStreamDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new DatabaseModule_ProvideLiveStreamDaoFactory(appDatabaseProvider);
  }

  public static LiveStreamDao provideLiveStreamDao(AppDatabase appDatabase) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing DAO fails
    // here rather than at its first query.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLiveStreamDao(appDatabase));
  }
}
