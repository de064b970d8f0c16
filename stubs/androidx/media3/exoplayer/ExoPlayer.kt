// Stand-in for media3's ExoPlayer (a video player, its exoplayer module is not served here): it
// decodes and renders nothing, but keeps a player's state (playlist, prepared/playing/paused,
// repeat mode, seeks) through media3-common's SimpleBasePlayer, so listeners and the media3
// compose states see real changes. The position advances with the clock while playing; the
// duration is read from the item's file metadata, and stays unknown where that can't be read.
package androidx.media3.exoplayer

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

interface ExoPlayer : Player {

    class Builder(private val context: Context) {
        fun build(): ExoPlayer = StandInExoPlayer(context.applicationContext ?: context)
    }
}

private class StandInExoPlayer(private val context: Context) :
    SimpleBasePlayer(Looper.getMainLooper()), ExoPlayer {

    private class Item(val mediaItem: MediaItem, val durationMs: Long)

    private var items: List<Item> = emptyList()
    private var currentIndex = 0
    private var playWhenReady = false
    private var playbackState = Player.STATE_IDLE
    private var repeatMode = Player.REPEAT_MODE_OFF

    // The position when it was last set, and the clock time it was set at.
    private var basePositionMs = 0L
    private var baseTimeMs = SystemClock.elapsedRealtime()

    private val isAdvancing: Boolean
        get() = playWhenReady && playbackState == Player.STATE_READY

    private fun currentPositionMs(): Long {
        val elapsed = if (isAdvancing) SystemClock.elapsedRealtime() - baseTimeMs else 0L
        val position = basePositionMs + elapsed
        val duration = items.getOrNull(currentIndex)?.durationMs ?: C.TIME_UNSET
        if (duration == C.TIME_UNSET || duration <= 0L) return position
        // Repeating items wrap around; others stop at their end.
        return if (repeatMode == Player.REPEAT_MODE_OFF) position.coerceAtMost(duration) else position % duration
    }

    private fun setPosition(positionMs: Long) {
        basePositionMs = positionMs.coerceAtLeast(0L)
        baseTimeMs = SystemClock.elapsedRealtime()
    }

    private fun readDurationMs(mediaItem: MediaItem): Long {
        val uri = mediaItem.localConfiguration?.uri ?: return C.TIME_UNSET
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                ?: C.TIME_UNSET
        } catch (e: RuntimeException) {
            C.TIME_UNSET
        } finally {
            retriever.release()
        }
    }

    override fun getState(): State {
        val commands = Player.Commands.Builder()
            .addAll(
                Player.COMMAND_PLAY_PAUSE,
                Player.COMMAND_PREPARE,
                Player.COMMAND_STOP,
                Player.COMMAND_RELEASE,
                Player.COMMAND_SET_REPEAT_MODE,
                Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
                Player.COMMAND_SEEK_TO_DEFAULT_POSITION,
                Player.COMMAND_SEEK_TO_MEDIA_ITEM,
                Player.COMMAND_SET_MEDIA_ITEM,
                Player.COMMAND_CHANGE_MEDIA_ITEMS,
                Player.COMMAND_GET_CURRENT_MEDIA_ITEM,
                Player.COMMAND_GET_TIMELINE,
            )
            .build()
        // Each entry is its own uid, so a new playlist never reads as the old items.
        val playlist = items.map { item ->
            MediaItemData.Builder(item)
                .setMediaItem(item.mediaItem)
                .setIsSeekable(true)
                .setDurationUs(if (item.durationMs == C.TIME_UNSET) C.TIME_UNSET else item.durationMs * 1000)
                .build()
        }
        // An empty playlist can only be idle or ended.
        val state = if (playlist.isEmpty() && playbackState != Player.STATE_ENDED) Player.STATE_IDLE else playbackState
        return State.Builder()
            .setAvailableCommands(commands)
            .setPlaylist(playlist)
            .setCurrentMediaItemIndex(if (playlist.isEmpty()) C.INDEX_UNSET else currentIndex)
            .setPlayWhenReady(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .setPlaybackState(state)
            .setRepeatMode(repeatMode)
            .setContentPositionMs(PositionSupplier { currentPositionMs() })
            .build()
    }

    override fun handleSetMediaItems(
        mediaItems: List<MediaItem>,
        startIndex: Int,
        startPositionMs: Long
    ): ListenableFuture<*> {
        items = mediaItems.map { Item(it, readDurationMs(it)) }
        currentIndex = if (startIndex == C.INDEX_UNSET) 0 else startIndex
        setPosition(if (startPositionMs == C.TIME_UNSET) 0L else startPositionMs)
        if (items.isEmpty()) playbackState = Player.STATE_IDLE
        else if (playbackState != Player.STATE_IDLE) playbackState = Player.STATE_READY
        return Futures.immediateVoidFuture()
    }

    override fun handlePrepare(): ListenableFuture<*> {
        if (items.isNotEmpty()) playbackState = Player.STATE_READY
        setPosition(basePositionMs)
        return Futures.immediateVoidFuture()
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        // The position reached so far is kept before the clock starts or stops counting.
        setPosition(currentPositionMs())
        this.playWhenReady = playWhenReady
        return Futures.immediateVoidFuture()
    }

    override fun handleSetRepeatMode(repeatMode: Int): ListenableFuture<*> {
        setPosition(currentPositionMs())
        this.repeatMode = repeatMode
        return Futures.immediateVoidFuture()
    }

    override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
        if (mediaItemIndex != C.INDEX_UNSET && mediaItemIndex in items.indices) {
            currentIndex = mediaItemIndex
        }
        setPosition(if (positionMs == C.TIME_UNSET) 0L else positionMs)
        if (playbackState == Player.STATE_ENDED) playbackState = Player.STATE_READY
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> {
        setPosition(currentPositionMs())
        playbackState = Player.STATE_IDLE
        return Futures.immediateVoidFuture()
    }

    override fun handleRelease(): ListenableFuture<*> {
        setPosition(currentPositionMs())
        playbackState = Player.STATE_IDLE
        playWhenReady = false
        return Futures.immediateVoidFuture()
    }
}
