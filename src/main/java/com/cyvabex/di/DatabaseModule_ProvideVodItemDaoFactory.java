/*
 * Supplies a VodItemDao to Dagger. Each get() resolves the AppDatabase provider and delegates to
 * DatabaseModule's provideVodItemDao. The static provideVodItemDao() lets a caller holding the
 * database skip the provider.
 */
package com.cyvabex.di;

import com.cyvabex.data.local.AppDatabase;
import com.cyvabex.data.local.VodItemDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideVodItemDaoFactory implements Factory<VodItemDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public DatabaseModule_ProvideVodItemDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public VodItemDao get() {
    return provideVodItemDao(appDatabaseProvider.get());
  }

  public static DatabaseModule_ProvideVodItemDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new DatabaseModule_ProvideVodItemDaoFactory(appDatabaseProvider);
  }

  public static VodItemDao provideVodItemDao(AppDatabase appDatabase) {
    // Wraps the module call in a null check, so a null DAO throws immediately.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideVodItemDao(appDatabase));
  }
}
