/*
 * Builds MainViewModel for Dagger from seven dependencies: the Application, the auth, config,
 * content and category-preference repositories, a session manager and a network connectivity
 * observer. The constructor stores one Provider per dependency. get() resolves all seven and hands
 * them to newInstance, which calls the MainViewModel constructor. The constructor, create and
 * newInstance all list the same types in the same order, so adding or reordering a dependency
 * means updating all three together with MainViewModel's constructor.
 */
package com.cyvabex.ui;

import android.app.Application;

import com.cyvabex.data.repository.AuthRepository;
import com.cyvabex.data.repository.CategoryPreferencesRepository;
import com.cyvabex.data.repository.ConfigRepository;
import com.cyvabex.data.repository.ContentRepository;
import com.cyvabex.data.session.SessionManager;
import com.cyvabex.utils.NetworkConnectivityObserver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider;

  private final Provider<NetworkConnectivityObserver> networkObserverProvider;

  /**
   * The providers are stored unresolved, so no dependency is built until get() runs.
   */
  public MainViewModel_Factory(Provider<Application> applicationProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<NetworkConnectivityObserver> networkObserverProvider) {
    this.applicationProvider = applicationProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.categoryPreferencesRepositoryProvider = categoryPreferencesRepositoryProvider;
    this.networkObserverProvider = networkObserverProvider;
  }

  @Override
  public MainViewModel get() {
    // Each call invokes every provider once, left to right, and returns a new MainViewModel.
    // Whether the dependencies are shared between view models depends on the providers passed in.
    return newInstance(applicationProvider.get(), authRepositoryProvider.get(), configRepositoryProvider.get(), sessionManagerProvider.get(), contentRepositoryProvider.get(), categoryPreferencesRepositoryProvider.get(), networkObserverProvider.get());
  }

  /**
   * Only forwards to the constructor. It exists so callers can build the factory without using
   * new.
   */
  public static MainViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<CategoryPreferencesRepository> categoryPreferencesRepositoryProvider,
      Provider<NetworkConnectivityObserver> networkObserverProvider) {
    return new MainViewModel_Factory(applicationProvider, authRepositoryProvider, configRepositoryProvider, sessionManagerProvider, contentRepositoryProvider, categoryPreferencesRepositoryProvider, networkObserverProvider);
  }

  /**
   * A static path that bypasses the providers, for a caller that already holds all seven objects.
   * The arguments are not checked for null.
   */
  public static MainViewModel newInstance(Application application, AuthRepository authRepository,
      ConfigRepository configRepository, SessionManager sessionManager,
      ContentRepository contentRepository,
      CategoryPreferencesRepository categoryPreferencesRepository,
      NetworkConnectivityObserver networkObserver) {
    return new MainViewModel(application, authRepository, configRepository, sessionManager, contentRepository, categoryPreferencesRepository, networkObserver);
  }
}
