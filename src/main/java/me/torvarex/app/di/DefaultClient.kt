package me.torvarex.app.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 默认okhttp客户端
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DefaultClient
