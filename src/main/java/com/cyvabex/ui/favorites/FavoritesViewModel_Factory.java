/*
 * Builds FavoritesViewModel instances for Dagger from a single content repository provider. Each
 * get() resolves that provider and constructs a new view model through newInstance, so no instance
 * is cached here.
 */
package com.cyvabex.ui.favorites;

import com.cyvabex.data.repository.ContentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  public FavoritesViewModel_Factory(Provider<ContentRepository> contentRepositoryProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
  }

  @Override
  public FavoritesViewModel get() {
    return newInstance(contentRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider) {
    return new FavoritesViewModel_Factory(contentRepositoryProvider);
  }

  /**
   * Usable with an already-resolved repository when no provider is involved.
   */
  public static FavoritesViewModel newInstance(ContentRepository contentRepository) {
    return new FavoritesViewModel(contentRepository);
  }
}
