/*
 * Supplies FirebaseRemoteConfig to Dagger through FirebaseModule's provideFirebaseRemoteConfig.
 * The factory takes no dependencies, so every create() call returns the same instance from a
 * nested holder class.
 */
package com.cyvabex.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseModule_ProvideFirebaseRemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  @Override
  public FirebaseRemoteConfig get() {
    return provideFirebaseRemoteConfig();
  }

  public static FirebaseModule_ProvideFirebaseRemoteConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirebaseRemoteConfig provideFirebaseRemoteConfig() {
    // checkNotNullFromProvides turns a null from the module into an exception at the point of
    // provision.
    return Preconditions.checkNotNullFromProvides(FirebaseModule.INSTANCE.provideFirebaseRemoteConfig());
  }

  /**
   * Initialised on first access to INSTANCE, so the factory object exists only once it is needed.
   */
  private static final class InstanceHolder {
    private static final FirebaseModule_ProvideFirebaseRemoteConfigFactory INSTANCE = new FirebaseModule_ProvideFirebaseRemoteConfigFactory();
  }
}
