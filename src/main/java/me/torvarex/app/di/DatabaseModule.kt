package me.torvarex.app.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import me.torvarex.app.database.AiChatDao
import me.torvarex.app.database.TorvarexDatabase

/**
 * Hilt 依赖注入模块，用于配置数据库相关依赖
 * 该模块通过 Dagger Hilt 注解，将数据库实例和相关 DAO 注入到应用程序的各个组件中
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    // 数据库名称
    private const val DB_NAME = "ai_chat_record.db"

    /**
     * 提供 TorvarexDatabase 数据库实例的方法
     * 使用 @Singleton 注解确保整个应用程序生命周期中只有一个数据库实例
     *
     * @param context 应用程序上下文，用于创建数据库实例
     * @return 配置完成的 TorvarexDatabase 实例
     */
    @Singleton
    @Provides
    fun provideAppDatabase(
        @ApplicationContext context: Context
    ): TorvarexDatabase {
        // 构建数据库实例，指定数据库类和名称
        return Room.databaseBuilder(
            context, TorvarexDatabase::class.java, DB_NAME
        ).build()
    }

    /**
     * 提供 AiChatDao 接口实现实例的方法
     * 该方法通过传入的 TorvarexDatabase 实例获取 AiChatDao
     *
     * @param database TorvarexDatabase 数据库实例
     * @return AiChatDao 接口实现实例
     */
    @Provides
    fun provideAiChatDao(
        database: TorvarexDatabase
    ): AiChatDao {
        // Unscoped, so each injection calls aiChatDao() again; every DAO still comes from the one
        // @Singleton TorvarexDatabase provided above.
        return database.aiChatDao()
    }
}
