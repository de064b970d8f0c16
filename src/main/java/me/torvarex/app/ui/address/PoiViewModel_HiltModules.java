/*
 * Registers PoiViewModel with Hilt's ViewModel maps through two nested Dagger modules. KeyModule
 * puts the class key into the key set with a true value. BindsModule maps that same key to the
 * PoiViewModel instance as a ViewModel.
 */
package me.torvarex.app.ui.address;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PoiViewModel_HiltModules {
  private PoiViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PoiViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * An abstract binding, so Dagger uses its own way of building PoiViewModel and no body is
     * needed.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PoiViewModel.class)
    public abstract ViewModel binds(PoiViewModel vm);
  }
}
