/*
 * Builds one app-wide Coil ImageLoader with crossfade enabled. It can decode video frames and
 * animated images, and it fetches and cache-keys LocalMedia models through the gallery's own
 * fetcher and keyer.
 */
package me.torvarex.app.di

import android.content.Context
import coil3.ImageLoader
import coil3.gif.AnimatedImageDecoder
import coil3.request.crossfade
import coil3.video.VideoFrameDecoder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.coil.LocalMediaFetcher
import me.torvarex.app.gallery.coil.LocalMediaKeyer

@Module
@InstallIn(SingletonComponent::class)
object ImageLoaderModule {
    @Singleton
    @Provides
    fun provideImageLoader(
        @ApplicationContext context: Context
    ): ImageLoader {
        return ImageLoader.Builder(context)
            .crossfade(true)
            .components {
                add(VideoFrameDecoder.Factory())
                add(AnimatedImageDecoder.Factory())
                // Registering both a fetcher and a keyer for LocalMedia lets Coil load LocalMedia
                // objects directly and give them memory-cache keys.
                add(LocalMediaFetcher.Factory(), LocalMedia::class)
                add(LocalMediaKeyer(), LocalMedia::class)
            }.build()
    }
}
