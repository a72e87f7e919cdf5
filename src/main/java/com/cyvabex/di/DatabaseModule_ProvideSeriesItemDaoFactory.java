/*
 * Supplies a SeriesItemDao to Dagger in the same way as the other DAO factories. get() resolves
 * AppDatabase from the stored provider on every call and passes it to DatabaseModule's
 * provideSeriesItemDao. Nothing is cached in this class, so any reuse comes from the providers and
 * the module.
 */
package com.cyvabex.di;

import com.cyvabex.data.local.AppDatabase;
import com.cyvabex.data.local.SeriesItemDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideSeriesItemDaoFactory implements Factory<SeriesItemDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public DatabaseModule_ProvideSeriesItemDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public SeriesItemDao get() {
    return provideSeriesItemDao(appDatabaseProvider.get());
  }

  public static DatabaseModule_ProvideSeriesItemDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new DatabaseModule_ProvideSeriesItemDaoFactory(appDatabaseProvider);
  }

  public static SeriesItemDao provideSeriesItemDao(AppDatabase appDatabase) {
    // A null result from the module method is rejected here with an exception instead of reaching
    // the caller.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSeriesItemDao(appDatabase));
  }
}
