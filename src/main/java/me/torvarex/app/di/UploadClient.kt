package me.torvarex.app.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 上传用okhttp客户端
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class UploadClient
