/*
 * Registers HomeViewModel with Hilt's view-model map through two Dagger modules. BindsModule maps
 * the view model's class key to the view model itself, and KeyModule adds the same key to Hilt's
 * key set.
 */
package me.torvarex.app.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class HomeViewModel_HiltModules {
  // The private constructor means this class only groups the two nested modules and is never
  // instantiated.
  private HomeViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(HomeViewModel.class)
    public abstract ViewModel binds(HomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(HomeViewModel.class)
    @SuppressWarnings("RestrictTo")
    public static boolean provide() {
      // The value is always true and only marks that HomeViewModel's key is in the set.
      return true;
    }
  }
}
