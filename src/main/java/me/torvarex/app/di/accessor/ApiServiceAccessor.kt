/*
 * Hilt entry point on the singleton component that hands out the ApiService and
 * UploadDownloadApiService bindings without constructor injection.
 */
package me.torvarex.app.di.accessor

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import me.torvarex.app.api.ApiService
import me.torvarex.app.api.UploadDownloadApiService

/**
 * ApiServices的全局访问器
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ApiServiceAccessor {
    val apiService: ApiService
    val uploadDownloadApiService: UploadDownloadApiService // 上传下载API Service
}
