/*
 * Builds SportsAgendaViewModel instances for Dagger. The constructor stores a content repository
 * provider and a config repository provider. Each get() call asks both providers for a value and
 * passes the results to newInstance, which calls the view model constructor. Nothing is cached
 * here, so every get() returns a new view model.
 */
package com.cyvabex.ui.agenda;

import com.cyvabex.data.repository.ConfigRepository;
import com.cyvabex.data.repository.ContentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SportsAgendaViewModel_Factory implements Factory<SportsAgendaViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  public SportsAgendaViewModel_Factory(
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  /**
   * Java evaluates arguments left to right, so the content repository is fetched before the config
   * repository, matching the constructor's parameter order.
   */
  @Override
  public SportsAgendaViewModel get() {
    return newInstance(contentRepositoryProvider.get(), configRepositoryProvider.get());
  }

  public static SportsAgendaViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new SportsAgendaViewModel_Factory(contentRepositoryProvider, configRepositoryProvider);
  }

  /**
   * Lets callers that already hold both repositories build the view model without going through
   * providers.
   */
  public static SportsAgendaViewModel newInstance(ContentRepository contentRepository,
      ConfigRepository configRepository) {
    return new SportsAgendaViewModel(contentRepository, configRepository);
  }
}
