/*
 * Registers MainViewModel with Hilt's view-model lookup. BindsModule binds it into a map keyed by
 * its fully qualified class name, and KeyModule adds that same name to a key set.
 */
package com.cyvabex.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cyvabex.ui.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This is the same string as the @StringKey above, so renaming or moving MainViewModel
      // requires changing both.
      return "com.cyvabex.ui.MainViewModel";
    }
  }
}
