/*
 * Supplies Painter placeholders for images: an avatar picked by gender, which falls back to UNKNOW
 * when gender is null, and the launcher icon as a generic default.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import me.torvarex.app.R
import me.torvarex.app.network.entity.UserInfo

@Composable
fun defaultAvatarPlaceHolder(gender: UserInfo.Gender?): Painter {
    return painterResource(id = (gender ?: UserInfo.Gender.UNKNOW).defaultAvatar)
}

@Composable
fun defaultPlaceHolder(): Painter {
    return painterResource(id = R.mipmap.ic_launcher)
}
