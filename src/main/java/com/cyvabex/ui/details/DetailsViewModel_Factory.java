/*
 * Builds DetailsViewModel instances for Dagger from a content repository and a SavedStateHandle,
 * both held as providers. Each get() call resolves both providers again and passes the results to
 * newInstance. A new view model is made on every call, and nothing is cached here.
 */
package com.cyvabex.ui.details;

import androidx.lifecycle.SavedStateHandle;

import com.cyvabex.data.repository.ContentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetailsViewModel_Factory implements Factory<DetailsViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public DetailsViewModel_Factory(Provider<ContentRepository> contentRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * The argument order must match the DetailsViewModel constructor: repository first, then the
   * saved state handle.
   */
  @Override
  public DetailsViewModel get() {
    return newInstance(contentRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static DetailsViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DetailsViewModel_Factory(contentRepositoryProvider, savedStateHandleProvider);
  }

  public static DetailsViewModel newInstance(ContentRepository contentRepository,
      SavedStateHandle savedStateHandle) {
    return new DetailsViewModel(contentRepository, savedStateHandle);
  }
}
