/*
 * Registers SmsLoginViewModel with Hilt's view-model maps. BindsModule puts the view model into
 * the map of ViewModel bindings, and KeyModule puts a true marker into the key set under the same
 * class key.
 */
package me.torvarex.app.ui.login;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SmsLoginViewModel_HiltModules {
  /**
   * Private because only the nested modules are meant to be used.
   */
  private SmsLoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(SmsLoginViewModel.class)
    public abstract ViewModel binds(SmsLoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(SmsLoginViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
