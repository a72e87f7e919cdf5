package com.cyvabex.ui.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * A collection of Hilt modules for the {@link com.cyvabex.ui.details.DetailsViewModel}.
 *
 * @see com.cyvabex.ui.details.DetailsViewModel
 */
public final class DetailsViewModel_HiltModules {
  /**
   * A Hilt module that binds the {@link com.cyvabex.ui.details.DetailsViewModel} into the
   * ViewModel map under its key.
   *
   * @see com.cyvabex.ui.details.DetailsViewModel
   */
  @dagger.Module
  public abstract static class BindsModule {
    /**
     * Private constructor; the module is only read for its abstract binding.
     */
    private BindsModule() {
    }

    /**
     * This key must match the string from KeyModule, or the binding cannot be found by key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cyvabex.ui.details.DetailsViewModel")
    public abstract ViewModel binds(DetailsViewModel vm);
  }

  /**
   * A Hilt module that provides the key for the {@link com.cyvabex.ui.details.DetailsViewModel}.
   *
   * @see com.cyvabex.ui.details.DetailsViewModel
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the details view model key to the key set; keep it in sync with the StringKey above.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static java.lang.String provide() {
      return "com.cyvabex.ui.details.DetailsViewModel";
    }
  }

  private DetailsViewModel_HiltModules() {
  }
}
