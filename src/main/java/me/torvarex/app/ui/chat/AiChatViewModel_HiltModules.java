/*
 * Registers AiChatViewModel with Hilt's view-model map through two Dagger modules. BindsModule
 * puts the view model itself into the map under its class key, and KeyModule adds the same class
 * key to Hilt's key set.
 */
package me.torvarex.app.ui.chat;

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
public final class AiChatViewModel_HiltModules {
  // The private constructor means this class only groups the two nested modules and is never
  // instantiated.
  private AiChatViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AiChatViewModel.class)
    public abstract ViewModel binds(AiChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AiChatViewModel.class)
    @SuppressWarnings("RestrictTo")
    public static boolean provide() {
      // The value is always true and only marks that AiChatViewModel's key is in the set.
      return true;
    }
  }
}
