/*
 * Builds a ParentalControlManager for Dagger by calling its constructor with SharedPreferences.
 * get() resolves the provider on each call, so each call yields a new manager.
 */
package com.cyvabex.security;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParentalControlManager_Factory implements Factory<ParentalControlManager> {
  private final Provider<SharedPreferences> prefsProvider;

  public ParentalControlManager_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ParentalControlManager get() {
    return newInstance(prefsProvider.get());
  }

  public static ParentalControlManager_Factory create(Provider<SharedPreferences> prefsProvider) {
    return new ParentalControlManager_Factory(prefsProvider);
  }

  /**
   * Usable without a provider when the caller already holds the preferences. The argument is
   * passed through unchecked.
   */
  public static ParentalControlManager newInstance(SharedPreferences prefs) {
    return new ParentalControlManager(prefs);
  }
}
