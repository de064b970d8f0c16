/*
 * Hilt entry point on the singleton component that exposes the MsgManager binding as IMManager.
 */
package me.torvarex.app.di.accessor

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import me.torvarex.app.utils.MsgManager

@EntryPoint
@InstallIn(SingletonComponent::class)
interface MsgManagerAccessor {
    val IMManager: MsgManager
}
