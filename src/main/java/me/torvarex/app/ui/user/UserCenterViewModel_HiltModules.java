/*
 * Registers UserCenterViewModel in Hilt's view model maps under a lazy class key. KeyModule marks
 * the class as present in the key set, and BindsModule maps the same key to the instance as a
 * ViewModel.
 */
package me.torvarex.app.ui.user;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UserCenterViewModel_HiltModules {
  private UserCenterViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(UserCenterViewModel.class)
    public static boolean provide() {
      // Only the key matters here; the value is a fixed marker.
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
    @LazyClassKey(UserCenterViewModel.class)
    public abstract ViewModel binds(UserCenterViewModel vm);
  }
}
