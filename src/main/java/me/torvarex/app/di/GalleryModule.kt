/*
 * Hilt module that gives the whole app one GalleryRepository, built on the application context.
 */
package me.torvarex.app.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import me.torvarex.app.gallery.repository.GalleryRepository

@Module
@InstallIn(SingletonComponent::class)
class GalleryModule {
    @Singleton
    @Provides
    fun providerRepository(@ApplicationContext context: Context): GalleryRepository {
        // The application context keeps this singleton from holding on to an activity.
        return GalleryRepository(context)
    }
}
