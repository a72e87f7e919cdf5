/*
 * Builds SeriesDetailsViewModel instances for Dagger. It holds providers for a content repository
 * and a SavedStateHandle. Each get() call resolves both providers and hands the values to
 * newInstance, which calls the view model constructor. Since nothing is cached, every get() yields
 * a separate view model.
 */
package com.cyvabex.ui.details;

import androidx.lifecycle.SavedStateHandle;

import com.cyvabex.data.repository.ContentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeriesDetailsViewModel_Factory implements Factory<SeriesDetailsViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public SeriesDetailsViewModel_Factory(Provider<ContentRepository> contentRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * The repository is resolved before the saved state handle, matching the SeriesDetailsViewModel
   * constructor's parameter order.
   */
  @Override
  public SeriesDetailsViewModel get() {
    return newInstance(contentRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static SeriesDetailsViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new SeriesDetailsViewModel_Factory(contentRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model directly from resolved dependencies, bypassing the providers.
   */
  public static SeriesDetailsViewModel newInstance(ContentRepository contentRepository,
      SavedStateHandle savedStateHandle) {
    return new SeriesDetailsViewModel(contentRepository, savedStateHandle);
  }
}
