/*
 * Supplies a SmartPlayerFactory to Dagger from an Android Context. get() resolves the Context
 * provider and passes the result to PlayerModule's provideSmartPlayerFactory. Because
 * SmartPlayerFactory is not imported, it resolves to this package.
 */
package com.cyvabex.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerModule_ProvideSmartPlayerFactoryFactory implements Factory<SmartPlayerFactory> {
  private final Provider<Context> contextProvider;

  public PlayerModule_ProvideSmartPlayerFactoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SmartPlayerFactory get() {
    // The Context is fetched from its provider on every call, and the result is not kept.
    return provideSmartPlayerFactory(contextProvider.get());
  }

  public static PlayerModule_ProvideSmartPlayerFactoryFactory create(
      Provider<Context> contextProvider) {
    return new PlayerModule_ProvideSmartPlayerFactoryFactory(contextProvider);
  }

  public static SmartPlayerFactory provideSmartPlayerFactory(Context context) {
    // A null from the module method raises an exception here.
    return Preconditions.checkNotNullFromProvides(PlayerModule.INSTANCE.provideSmartPlayerFactory(context));
  }
}
