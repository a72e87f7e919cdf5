/*
 * Creates LoginViewModel objects from two providers. get() asks the auth provider, then the config
 * provider, for one value each and passes both to newInstance, which calls the constructor, so
 * every get() call returns a new view model.
 */
package com.cyvabex.ui.login;

import com.cyvabex.data.repository.AuthRepository;
import com.cyvabex.data.repository.ConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // A provider that throws here stops construction before the view model exists, and the config
    // provider is never reached if the auth one fails.
    return newInstance(authRepositoryProvider.get(), configRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new LoginViewModel_Factory(authRepositoryProvider, configRepositoryProvider);
  }

  public static LoginViewModel newInstance(AuthRepository authRepository,
      ConfigRepository configRepository) {
    return new LoginViewModel(authRepository, configRepository);
  }
}
