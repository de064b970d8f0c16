/*
 * Wires the app's networking through two singleton OkHttp clients, each passed through
 * TrackInstrument. The default client has 30-second timeouts plus token-refresh and common-info
 * interceptors. The upload client has ten-minute timeouts and no interceptors. Each client backs
 * its own Retrofit against the same Env base URL, sharing one Gson converter and the Flow call
 * adapter, and each Retrofit creates one API interface. The DefaultClient and UploadClient
 * qualifiers keep the two chains apart.
 */
package me.torvarex.app.di

import android.content.Context
import android.net.Uri
import com.alibabacloud.rum.android.sdk.track.TrackInstrument
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.toJavaDuration
import me.torvarex.app.api.ApiService
import me.torvarex.app.api.UploadDownloadApiService
import me.torvarex.app.network.FlowAdapterFactory
import me.torvarex.app.network.interceptor.CommonInfoInterceptor
import me.torvarex.app.network.interceptor.TokenRefreshInterceptor
import me.torvarex.app.utils.Env
import me.torvarex.app.utils.UriTypeAdapter
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 全局网络依赖注入
 *
 */
@Module
@InstallIn(SingletonComponent::class)
class NetModule {

    @Provides
    @Singleton
    @DefaultClient
    fun provideHttpClient(@ApplicationContext context: Context): OkHttpClient {
        val trackInterceptor = OkHttpClient.Builder()
            .callTimeout(1.minutes.toJavaDuration())
            .readTimeout(30.seconds.toJavaDuration())
            .writeTimeout(30.seconds.toJavaDuration())
            .connectTimeout(30.seconds.toJavaDuration())
            .addInterceptor(TokenRefreshInterceptor())
            .addInterceptor(CommonInfoInterceptor())
        // The configured builder is handed to TrackInstrument, whose result is the client injected
        // under DefaultClient.
        return TrackInstrument.trackOkHttpBuilder(trackInterceptor)
    }

    @Provides
    @Singleton
    @UploadClient
    fun provideUploadHttpClient(@ApplicationContext context: Context): OkHttpClient {
        // A ten-minute call timeout bounds the whole transfer, unlike the one-minute cap on the
        // default client.
        val trackInterceptor = OkHttpClient.Builder()
            .callTimeout(10.minutes.toJavaDuration())
            .readTimeout(10.minutes.toJavaDuration())
            .writeTimeout(10.minutes.toJavaDuration())
            .connectTimeout(10.minutes.toJavaDuration())
        return TrackInstrument.trackOkHttpBuilder(trackInterceptor)
    }

    @Provides
    @Singleton
    fun provideGsonConverterFactory(): GsonConverterFactory {
        // This also replaces the Gson that GsonUtils hands out app-wide, so GsonUtils callers and
        // Retrofit parse alike. Null fields are written, HTML characters are not escaped, and Uri
        // uses UriTypeAdapter.
        GsonUtils.setGsonDelegate(
            GsonBuilder()
                .registerTypeAdapter(Uri::class.java, UriTypeAdapter())
                .serializeNulls()
                .disableHtmlEscaping()
                .create()
        )

        return GsonConverterFactory.create(GsonUtils.getGson())
    }


    @Provides
    @Singleton
    @DefaultClient
    fun provideRetrofit(
        @DefaultClient client: OkHttpClient,
        gsonConverterFactory: GsonConverterFactory
    ): Retrofit {
        val baseUrl = Env.getBaseUrl()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(FlowAdapterFactory.create(true))
            .addConverterFactory(gsonConverterFactory)
            .build()
    }

    /**
     * Built the same way as the default Retrofit, so the two services differ only in their
     * client's timeouts and interceptors.
     */
    @Provides
    @Singleton
    @UploadClient
    fun provideUploadRetrofit(
        @UploadClient client: OkHttpClient,
        gsonConverterFactory: GsonConverterFactory
    ): Retrofit {
        val baseUrl = Env.getBaseUrl()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(FlowAdapterFactory.create(true))
            .addConverterFactory(gsonConverterFactory)
            .build()
    }

    @Provides
    @Singleton
    fun provideApiService(@DefaultClient retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    @Provides
    @Singleton
    fun provideUploadApiService(@UploadClient retrofit: Retrofit): UploadDownloadApiService =
        retrofit.create(UploadDownloadApiService::class.java)
}
