/*
 * Creates PlayerViewModel objects from five providers, one of them supplying a SavedStateHandle.
 * The providers are stored at construction and only queried in get(), which takes one value from
 * each in declaration order and passes them to newInstance. newInstance calls the PlayerViewModel
 * constructor, so every get() yields a new object.
 */
package com.cyvabex.ui.player;

import androidx.lifecycle.SavedStateHandle;

import com.cyvabex.data.repository.ConfigRepository;
import com.cyvabex.data.repository.ContentRepository;
import com.cyvabex.data.repository.DeviceIdProvider;
import com.cyvabex.di.SmartPlayerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<ContentRepository> contentRepositoryProvider;

  /**
   * Holds a Provider of DeviceIdProvider, and get() still has to call it to obtain the
   * DeviceIdProvider.
   */
  private final Provider<DeviceIdProvider> deviceIdProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SmartPlayerFactory> playerFactoryProvider;

  public PlayerViewModel_Factory(Provider<ContentRepository> contentRepositoryProvider,
      Provider<DeviceIdProvider> deviceIdProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SmartPlayerFactory> playerFactoryProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.playerFactoryProvider = playerFactoryProvider;
  }

  @Override
  public PlayerViewModel get() {
    // The SavedStateHandle provider is consulted on every call, so whatever handle it returns at
    // that moment goes into the new view model. For example, two get() calls make two view models,
    // each with the handle returned on its own call.
    return newInstance(contentRepositoryProvider.get(), deviceIdProvider.get(), configRepositoryProvider.get(), savedStateHandleProvider.get(), playerFactoryProvider.get());
  }

  public static PlayerViewModel_Factory create(
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<DeviceIdProvider> deviceIdProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SmartPlayerFactory> playerFactoryProvider) {
    return new PlayerViewModel_Factory(contentRepositoryProvider, deviceIdProvider, configRepositoryProvider, savedStateHandleProvider, playerFactoryProvider);
  }

  public static PlayerViewModel newInstance(ContentRepository contentRepository,
      DeviceIdProvider deviceIdProvider, ConfigRepository configRepository,
      SavedStateHandle savedStateHandle, SmartPlayerFactory playerFactory) {
    // Arguments reach the constructor unchanged and in the same order, so callers holding ready
    // dependencies can skip the providers.
    return new PlayerViewModel(contentRepository, deviceIdProvider, configRepository, savedStateHandle, playerFactory);
  }
}
