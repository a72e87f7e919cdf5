/*
 * Builds HomeViewModel instances from ten dependency providers held in final fields. The
 * constructor or the static create method captures the providers once. Each later get() pulls one
 * value from every provider, in parameter order, and hands them to newInstance, which calls the
 * HomeViewModel constructor directly. newInstance can also be called on its own with ready-made
 * arguments, without going through the providers. No field changes after construction, so one
 * factory can serve any number of get() calls.
 */
package com.cyvabex.ui.home;

import android.app.Application;

import com.cyvabex.data.network.ApiService;
import com.cyvabex.data.repository.AuthRepository;
import com.cyvabex.data.repository.CategoryPreferencesRepository;
import com.cyvabex.data.repository.ConfigRepository;
import com.cyvabex.data.repository.ContentRepository;
import com.cyvabex.data.repository.HistoryRepository;
import com.cyvabex.data.session.SessionManager;
import com.cyvabex.di.SmartPlayerFactory;
import com.cyvabex.utils.NetworkConnectivityObserver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * The fields hold providers rather than values, so each dependency is fetched only when get()
   * runs, not when the factory is built.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<NetworkConnectivityObserver> networkObserverProvider;

  private final Provider<SmartPlayerFactory> playerFactoryProvider;

  public HomeViewModel_Factory(Provider<Application> applicationProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<NetworkConnectivityObserver> networkObserverProvider,
      Provider<SmartPlayerFactory> playerFactoryProvider) {
    // The providers are stored as given with no null check, so a null provider only fails later,
    // when get() dereferences it.
    this.applicationProvider = applicationProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.categoryPreferencesRepositoryProvider = categoryPreferencesRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.networkObserverProvider = networkObserverProvider;
    this.playerFactoryProvider = playerFactoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each call yields a new HomeViewModel because newInstance uses new. For example, two get()
    // calls give two distinct objects, though the dependencies inside them may be the same
    // instances if a provider returns a shared one. Providers are called left to right,
    // application first and playerFactory last, so a provider that throws stops every later one
    // from being called.
    return newInstance(applicationProvider.get(), contentRepositoryProvider.get(), historyRepositoryProvider.get(), sessionManagerProvider.get(), apiServiceProvider.get(), categoryPreferencesRepositoryProvider.get(), configRepositoryProvider.get(), authRepositoryProvider.get(), networkObserverProvider.get(), playerFactoryProvider.get());
  }

  /**
   * Static equivalent of the constructor, with the same argument order.
   */
  public static HomeViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<HistoryRepository> historyRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<NetworkConnectivityObserver> networkObserverProvider,
      Provider<SmartPlayerFactory> playerFactoryProvider) {
    return new HomeViewModel_Factory(applicationProvider, contentRepositoryProvider, historyRepositoryProvider, sessionManagerProvider, apiServiceProvider, categoryPreferencesRepositoryProvider, configRepositoryProvider, authRepositoryProvider, networkObserverProvider, playerFactoryProvider);
  }

  /**
   * Creates the view model without any provider lookup, for callers that already hold each
   * dependency, and passes the arguments through unchanged in the same order.
   */
  public static HomeViewModel newInstance(Application application,
      ContentRepository contentRepository, HistoryRepository historyRepository,
      SessionManager sessionManager, ApiService apiService,
      CategoryPreferencesRepository categoryPreferencesRepository,
      ConfigRepository configRepository, AuthRepository authRepository,
      NetworkConnectivityObserver networkObserver, SmartPlayerFactory playerFactory) {
    return new HomeViewModel(application, contentRepository, historyRepository, sessionManager, apiService, categoryPreferencesRepository, configRepository, authRepository, networkObserver, playerFactory);
  }
}
