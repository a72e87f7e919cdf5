/*
 * Supplies the SeriesDetailsViewModel map key string as a Dagger Factory. provide() delegates to
 * KeyModule.provide() and fails on a null result.
 */
package com.cyvabex.ui.details;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SeriesDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SeriesDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SeriesDetailsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized only once, so all create() calls share this single instance.
   */
  private static final class InstanceHolder {
    private static final SeriesDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeriesDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
