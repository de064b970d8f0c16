/*
 * Shows an album list that slides down from the top over a dimmed backdrop. Tapping the backdrop
 * calls onDismissRequest, and picking an album passes it to onAlbumSelected. showPopup only sets
 * the target of one MutableTransitionState, and that state drives both the list's slide animation
 * and the backdrop's alpha. The popup stays in the composition until its exit animation has
 * finished.
 */
package me.torvarex.app.gallery.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.gallery.bean.Album

@Composable
fun AlbumPopup(
    showPopup:Boolean,
    list:List<Album>,
    currentSelectedAlbum:Album?,
    onDismissRequest:()->Unit,
    onAlbumSelected: (Album?) -> Unit
) {
    val maxAlpha = 0.35f
    // Starts at false so the first time the popup is shown it animates in.
    val transitionState = remember { MutableTransitionState(false) }
    // The backdrop fades between 0 and 0.35 alpha over 250 ms, following the target and not the
    // current state.
    val bgAlpha by animateFloatAsState(
        if (transitionState.targetState) maxAlpha else 0f,
        tween(250, easing = LinearEasing)
    )

    // Re-runs each time showPopup changes.
    LaunchedEffect(showPopup) {
        transitionState.targetState = showPopup
    }

    // Stays composed while the target is true or the exit animation is still running, and is
    // removed only when both states are false.
    if(transitionState.currentState||transitionState.targetState){
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = bgAlpha)).noRippleClick {onDismissRequest.invoke()}, contentAlignment = Alignment.TopStart){
            // An offset of -it is the list's full height, so it slides in from above and leaves
            // the same way.
            AnimatedVisibility(visibleState = transitionState , enter = slideInVertically { -it } + fadeIn(), exit = slideOutVertically{ -it } + fadeOut()) {
                AlbumList(list,currentSelectedAlbum){ album ->
                    onAlbumSelected.invoke(album)
                }
            }
        }
    }

}
