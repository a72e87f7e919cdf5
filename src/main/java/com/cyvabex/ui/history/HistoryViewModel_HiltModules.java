package com.cyvabex.ui.history;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * A collection of Hilt modules for the {@link com.cyvabex.ui.history.HistoryViewModel}.
 *
 * @see com.cyvabex.ui.history.HistoryViewModel
 */
public final class HistoryViewModel_HiltModules {
  /**
   * A Hilt module that binds the {@link com.cyvabex.ui.history.HistoryViewModel} into the
   * ViewModel map under its key.
   *
   * @see com.cyvabex.ui.history.HistoryViewModel
   */
  @dagger.Module
  public abstract static class BindsModule {
    /**
     * Private constructor; the abstract module is never instantiated.
     */
    private BindsModule() {
    }

    /**
     * Map key must equal the KeyModule string, or the history view model is unreachable by key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cyvabex.ui.history.HistoryViewModel")
    public abstract ViewModel binds(HistoryViewModel vm);
  }

  /**
   * A Hilt module that provides the key for the {@link com.cyvabex.ui.history.HistoryViewModel}.
   *
   * @see com.cyvabex.ui.history.HistoryViewModel
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the history key to the key set; keep it identical to the StringKey on the binding.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static java.lang.String provide() {
      return "com.cyvabex.ui.history.HistoryViewModel";
    }
  }

  private HistoryViewModel_HiltModules() {
  }
}
