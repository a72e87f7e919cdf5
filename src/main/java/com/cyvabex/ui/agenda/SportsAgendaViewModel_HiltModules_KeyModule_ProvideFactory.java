/*
 * Supplies the SportsAgendaViewModel map key string as a Dagger Factory. The string comes from
 * KeyModule.provide(), and a null result is rejected.
 */
package com.cyvabex.ui.agenda;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SportsAgendaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SportsAgendaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SportsAgendaViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Class initialization runs once, so every create() call returns this same stateless instance.
   */
  private static final class InstanceHolder {
    private static final SportsAgendaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SportsAgendaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
