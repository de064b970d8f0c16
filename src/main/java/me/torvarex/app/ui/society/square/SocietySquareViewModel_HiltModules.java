/*
 * Registers SocietySquareViewModel with Hilt's view model lookup through two map entries, both
 * keyed by the class. KeyModule adds the class to the key set of known view models, and
 * BindsModule maps the same key to the instance Dagger builds through
 * SocietySquareViewModel_Factory.
 */
package me.torvarex.app.ui.society.square;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SocietySquareViewModel_HiltModules {
  private SocietySquareViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(SocietySquareViewModel.class)
    public static boolean provide() {
      // The key's presence is what matters, so the value is always true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(SocietySquareViewModel.class)
    public abstract ViewModel binds(SocietySquareViewModel vm);
  }
}
