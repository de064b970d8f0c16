/*
 * Shows the home tabs through a Navigation 3 NavDisplay whose back stack is a Compose state list
 * that starts with MAP. The view model's current-tab flow drives it: each new value is moved to
 * the top of that list, so the last element is the tab on screen. Back presses write MAP into the
 * flow instead of popping, and that reorders the list in turn.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import kotlinx.coroutines.flow.update
import me.torvarex.app.ui.home.HomeViewModel

@Composable
fun HomeBottomNav(
    model: HomeViewModel = hiltViewModel(),
    onBackPressed: (() -> Unit)
) {
    // Only moveToTop changes this list, and it removes a tab before re-adding it, so no tab
    // appears twice.
    val backStackList = remember { mutableStateListOf(HomeTab.MAP) }
    val currentTab by model.currentTabFlow.collectAsStateWithLifecycle()

    // Keyed on currentTab, so this runs again only when the selected tab changes. For example,
    // with [MAP, TASK] and the flow emitting MAP, the list becomes [TASK, MAP].
    LaunchedEffect(currentTab) {
        backStackList.moveToTop(currentTab)
    }

    // Scopes saved UI state and view models to each tab's entry.
    val entryDecorators = listOf(
        rememberSaveableStateHolderNavEntryDecorator<HomeTab>(),
        rememberViewModelStoreNavEntryDecorator()
    )

    // Back from any other tab returns to the map; from the map it is handed to the caller.
    val onBack: () -> Unit = {
        if (currentTab != HomeTab.MAP) {
            // Only the flow changes here; the LaunchedEffect then brings MAP to the top.
            model.currentTabFlow.update { HomeTab.MAP }
        } else {
            onBackPressed()
        }
    }

    NavDisplay(
        backStack = backStackList,
        onBack = onBack,
        entryDecorators = entryDecorators,
        transitionSpec = { noAnimationTransform() },
        popTransitionSpec = { noAnimationTransform() },
        predictivePopTransitionSpec = { _ -> EnterTransition.None togetherWith ExitTransition.None },
        entryProvider = { tab ->
            when (tab) {
                // MAP and any tab not matched below fall through to emptyTabContent.
                HomeTab.CENTER -> NavEntry(tab) { userCenterTabContent(tab) }
                HomeTab.TASK -> NavEntry(tab) { earnTaskTabContent(tab) }
                HomeTab.IDO -> NavEntry(tab) { idoTabContent(tab) }
                HomeTab.TORVAREX -> NavEntry(tab) { societySquareTabContent(tab) }
                else -> NavEntry(tab) { emptyTabContent(tab) }
            }
        }
    )
}

/**
 * If item is already last, the list is left as it is, which avoids a needless state write.
 * Example: [A, B, C] with B gives [A, C, B].
 */
private fun <T> MutableList<T>.moveToTop(item: T) {
    if (contains(item)) {
        if (last() != item) {
            remove(item)
            add(item)
        }
    } else {
        add(item)
    }
}

// Short 150 ms cross-fade used when switching tabs.
private fun noAnimationTransform(): ContentTransform {
    return ContentTransform(
        targetContentEnter = fadeIn(
            animationSpec = tween(
                durationMillis = 150,
            ),
            initialAlpha = 0f,
        ),
        initialContentExit = fadeOut(
            animationSpec = tween(
                durationMillis = 150,
            ),
            targetAlpha = 0f,
        ),
    )
}
