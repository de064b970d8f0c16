// Stand-in for androidx.lifecycle:lifecycle-viewmodel-navigation3 (not served to this build): a
// navigation3 entry decorator that gives every back-stack entry its own ViewModelStore. The store
// lives while the entry stays on the back stack and is cleared when the entry is popped; view
// model factories and creation extras come from the enclosing owner (the activity), so injected
// view models are built the same way as there.
package androidx.lifecycle.viewmodel.navigation3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation3.runtime.NavEntryDecorator

@Composable
fun <T : Any> rememberViewModelStoreNavEntryDecorator(): NavEntryDecorator<T> {
    val parent = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    return remember(parent) {
        val stores = mutableMapOf<Any, ViewModelStore>()
        NavEntryDecorator(
            onPop = { contentKey -> stores.remove(contentKey)?.clear() },
            decorate = { entry ->
                val store = stores.getOrPut(entry.contentKey) { ViewModelStore() }
                val owner = remember(store) { EntryViewModelStoreOwner(store, parent) }
                CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                    entry.Content()
                }
            }
        )
    }
}

/** An entry's own store, with the parent's default factory and extras when it has them. */
private class EntryViewModelStoreOwner(
    override val viewModelStore: ViewModelStore,
    private val parent: ViewModelStoreOwner,
) : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (parent as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: ViewModelProvider.NewInstanceFactory()

    override val defaultViewModelCreationExtras: CreationExtras
        get() = (parent as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}
