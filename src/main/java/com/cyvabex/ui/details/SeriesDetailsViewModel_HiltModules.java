package com.cyvabex.ui.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * A collection of Hilt modules for the {@link com.cyvabex.ui.details.SeriesDetailsViewModel}.
 *
 * @see com.cyvabex.ui.details.SeriesDetailsViewModel
 */
public final class SeriesDetailsViewModel_HiltModules {
  /**
   * A Hilt module that binds the {@link com.cyvabex.ui.details.SeriesDetailsViewModel} into the
   * ViewModel map under its key.
   *
   * @see com.cyvabex.ui.details.SeriesDetailsViewModel
   */
  @dagger.Module
  public abstract static class BindsModule {
    /**
     * Private constructor; the abstract module is never instantiated.
     */
    private BindsModule() {
    }

    /**
     * Map key must equal the KeyModule string exactly, otherwise the series details view model is
     * not found under its key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cyvabex.ui.details.SeriesDetailsViewModel")
    public abstract ViewModel binds(SeriesDetailsViewModel vm);
  }

  /**
   * A Hilt module that provides the key for the {@link com.cyvabex.ui.details.SeriesDetailsViewModel}.
   *
   * @see com.cyvabex.ui.details.SeriesDetailsViewModel
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the series details key to the key set; it must match the StringKey on the binding.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static java.lang.String provide() {
      return "com.cyvabex.ui.details.SeriesDetailsViewModel";
    }
  }

  private SeriesDetailsViewModel_HiltModules() {
  }
}
