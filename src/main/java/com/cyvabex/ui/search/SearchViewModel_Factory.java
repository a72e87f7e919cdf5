/*
 * Creates SearchViewModel objects from a content repository provider and a parental control
 * manager provider. get() reads one value from each, in that order, and newInstance passes them to
 * the constructor, so each call returns a new view model.
 */
package com.cyvabex.ui.search;

import com.cyvabex.data.repository.ContentRepository;
import com.cyvabex.security.ParentalControlManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<ContentRepository> repositoryProvider;

  private final Provider<ParentalControlManager> parentalControlManagerProvider;

  public SearchViewModel_Factory(Provider<ContentRepository> repositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.parentalControlManagerProvider = parentalControlManagerProvider;
  }

  @Override
  public SearchViewModel get() {
    // If the repository provider throws, the parental control provider is never called.
    return newInstance(repositoryProvider.get(), parentalControlManagerProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<ContentRepository> repositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider) {
    return new SearchViewModel_Factory(repositoryProvider, parentalControlManagerProvider);
  }

  /**
   * Takes ready-made dependencies directly, for callers that do not go through providers, and
   * passes the arguments to the constructor unchanged.
   */
  public static SearchViewModel newInstance(ContentRepository repository,
      ParentalControlManager parentalControlManager) {
    return new SearchViewModel(repository, parentalControlManager);
  }
}
