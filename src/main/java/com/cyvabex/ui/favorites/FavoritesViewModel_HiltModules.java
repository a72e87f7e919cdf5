package com.cyvabex.ui.favorites;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * A collection of Hilt modules for the {@link com.cyvabex.ui.favorites.FavoritesViewModel}.
 *
 * @see com.cyvabex.ui.favorites.FavoritesViewModel
 */
public final class FavoritesViewModel_HiltModules {
  /**
   * A Hilt module that binds the {@link com.cyvabex.ui.favorites.FavoritesViewModel} into the
   * ViewModel map under its key.
   *
   * @see com.cyvabex.ui.favorites.FavoritesViewModel
   */
  @dagger.Module
  public abstract static class BindsModule {
    /**
     * Private constructor; the module exists only for its abstract binding.
     */
    private BindsModule() {
    }

    /**
     * This map key must stay identical to the KeyModule string for the favorites view model to be
     * found by key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cyvabex.ui.favorites.FavoritesViewModel")
    public abstract ViewModel binds(FavoritesViewModel vm);
  }

  /**
   * A Hilt module that provides the key for the {@link com.cyvabex.ui.favorites.FavoritesViewModel}.
   *
   * @see com.cyvabex.ui.favorites.FavoritesViewModel
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the favorites key to the key set; change it together with the StringKey above.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static java.lang.String provide() {
      return "com.cyvabex.ui.favorites.FavoritesViewModel";
    }
  }

  private FavoritesViewModel_HiltModules() {
  }
}
