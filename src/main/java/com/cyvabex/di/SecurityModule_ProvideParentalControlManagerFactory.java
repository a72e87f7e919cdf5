/*
 * Supplies a ParentalControlManager through SecurityModule's provideParentalControlManager, using
 * SharedPreferences from a stored provider. This is a different route from
 * ParentalControlManager_Factory, which calls the ParentalControlManager constructor directly.
 */
package com.cyvabex.di;

import android.content.SharedPreferences;

import com.cyvabex.security.ParentalControlManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecurityModule_ProvideParentalControlManagerFactory implements Factory<ParentalControlManager> {
  private final Provider<SharedPreferences> prefsProvider;

  public SecurityModule_ProvideParentalControlManagerFactory(
      Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ParentalControlManager get() {
    // SharedPreferences is resolved anew on each get(), and a new call to the module follows.
    return provideParentalControlManager(prefsProvider.get());
  }

  public static SecurityModule_ProvideParentalControlManagerFactory create(
      Provider<SharedPreferences> prefsProvider) {
    return new SecurityModule_ProvideParentalControlManagerFactory(prefsProvider);
  }

  public static ParentalControlManager provideParentalControlManager(SharedPreferences prefs) {
    // Unlike the constructor path, this path checks the module's return value and throws if it is
    // null.
    return Preconditions.checkNotNullFromProvides(SecurityModule.INSTANCE.provideParentalControlManager(prefs));
  }
}
