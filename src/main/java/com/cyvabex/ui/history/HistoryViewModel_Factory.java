/*
 * Builds HistoryViewModel instances for Dagger from a DeviceIdProvider and a content repository,
 * each held behind a javax.inject Provider. Each get() call resolves both providers and passes the
 * results to newInstance, which calls the HistoryViewModel constructor. A new view model is
 * created on every call.
 */
package com.cyvabex.ui.history;

import com.cyvabex.data.repository.ContentRepository;
import com.cyvabex.data.repository.DeviceIdProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<DeviceIdProvider> deviceIdProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  public HistoryViewModel_Factory(Provider<DeviceIdProvider> deviceIdProvider,
      Provider<ContentRepository> contentRepositoryProvider) {
    this.deviceIdProvider = deviceIdProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
  }

  /**
   * DeviceIdProvider is resolved first and the repository second, matching the HistoryViewModel
   * constructor's parameter order.
   */
  @Override
  public HistoryViewModel get() {
    return newInstance(deviceIdProvider.get(), contentRepositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<DeviceIdProvider> deviceIdProvider,
      Provider<ContentRepository> contentRepositoryProvider) {
    return new HistoryViewModel_Factory(deviceIdProvider, contentRepositoryProvider);
  }

  public static HistoryViewModel newInstance(DeviceIdProvider deviceIdProvider,
      ContentRepository contentRepository) {
    return new HistoryViewModel(deviceIdProvider, contentRepository);
  }
}
