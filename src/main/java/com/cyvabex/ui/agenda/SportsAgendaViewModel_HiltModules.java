package com.cyvabex.ui.agenda;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * A collection of Hilt modules for the {@link com.cyvabex.ui.agenda.SportsAgendaViewModel}.
 *
 * @see com.cyvabex.ui.agenda.SportsAgendaViewModel
 */
public final class SportsAgendaViewModel_HiltModules {
  /**
   * A Hilt module that binds the {@link com.cyvabex.ui.agenda.SportsAgendaViewModel} into the
   * ViewModel map under its key.
   *
   * @see com.cyvabex.ui.agenda.SportsAgendaViewModel
   */
  @dagger.Module
  public abstract static class BindsModule {
    /**
     * Private constructor; the module holds only abstract bindings and is never instantiated.
     */
    private BindsModule() {
    }

    /**
     * The map key must equal the string KeyModule adds to the key set; if the two drift apart, the
     * view model cannot be looked up by its key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cyvabex.ui.agenda.SportsAgendaViewModel")
    public abstract ViewModel binds(SportsAgendaViewModel vm);
  }

  /**
   * A Hilt module that provides the key for the {@link com.cyvabex.ui.agenda.SportsAgendaViewModel}.
   *
   * @see com.cyvabex.ui.agenda.SportsAgendaViewModel
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes this view model's key to the set of keys; it must stay identical to the
     * StringKey on the binding above.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static java.lang.String provide() {
      return "com.cyvabex.ui.agenda.SportsAgendaViewModel";
    }
  }

  private SportsAgendaViewModel_HiltModules() {
  }
}
