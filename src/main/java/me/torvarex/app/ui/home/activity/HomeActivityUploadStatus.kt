/*
 * Shows video upload progress on the home screen by collecting the shared publish state with
 * lifecycle awareness. UploadVideoStatus is drawn only for a Progress state, and Idle draws
 * nothing.
 */
package me.torvarex.app.ui.home.activity

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.ui.home.components.UploadVideoStatus
import me.torvarex.app.utils.UploadMediaHelper

@Composable
fun HomeActivityUploadStatus() {
    val state = UploadMediaHelper.videoPublishStateFlow.collectAsStateWithLifecycle()
    when (val s = state.value) {
        UploadMediaHelper.VideoPublishState.Idle -> {}
        is UploadMediaHelper.VideoPublishState.Progress -> UploadVideoStatus(s)
    }
}
