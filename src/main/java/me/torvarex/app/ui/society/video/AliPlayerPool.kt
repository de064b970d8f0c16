/*
 * Keeps reusable AliPlayer instances. acquire takes the oldest pooled player or creates a new one.
 * recycle stops, detaches and resets a player before pooling it, or releases it when the pool is
 * full. clear releases every pooled player.
 */
package me.torvarex.app.ui.society.video

import android.content.Context
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory

/**
 * Lightweight pool for AliPlayer instances.
 */
object AliPlayerPool {
    private const val MAX_POOL_SIZE = 5
    private val playerQueue = ArrayDeque<AliPlayer>()

    fun acquire(context: Context): AliPlayer {
        val pooled = if (playerQueue.isNotEmpty()) playerQueue.removeFirst() else null
        val player = pooled ?: AliPlayerFactory.createAliPlayer(context)
        player.setLoop(true)
        player.setAutoPlay(false)
        return player
    }

    fun recycle(player: AliPlayer) {
        player.stop()
        player.setSurface(null)
        player.clearScreen()
        player.reset() // Reset to idle state
        // Caps the pool at five players, so each extra recycled player is released.
        if (playerQueue.size < MAX_POOL_SIZE) {
            playerQueue.add(player)
        } else {
            player.releaseAsync()
        }
    }

    fun clear() {
        playerQueue.forEach { it.releaseAsync() }
        playerQueue.clear()
    }
}
