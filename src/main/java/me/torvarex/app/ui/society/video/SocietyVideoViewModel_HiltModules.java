/*
 * Registers SocietyVideoViewModel with Hilt's view model lookup through two map entries, both
 * keyed by the class. KeyModule adds the class to the key set of known view models, and
 * BindsModule maps the same key to the instance built through SocietyVideoViewModel_Factory.
 */
package me.torvarex.app.ui.society.video;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SocietyVideoViewModel_HiltModules {
  private SocietyVideoViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(SocietyVideoViewModel.class)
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
    @LazyClassKey(SocietyVideoViewModel.class)
    public abstract ViewModel binds(SocietyVideoViewModel vm);
  }
}
