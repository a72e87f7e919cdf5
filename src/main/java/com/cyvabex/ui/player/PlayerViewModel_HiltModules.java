/*
 * Registers PlayerViewModel with Hilt's view model lookup. One module places it in a ViewModel map
 * keyed by its fully qualified class-name string, and the other adds that same string to a key
 * set, so the two literals must be kept identical.
 */
package com.cyvabex.ui.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PlayerViewModel_HiltModules {
  private PlayerViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Needs no body, because the binding hands over the injected PlayerViewModel as a ViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cyvabex.ui.player.PlayerViewModel")
    public abstract ViewModel binds(PlayerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.cyvabex.ui.player.PlayerViewModel";
    }
  }
}
