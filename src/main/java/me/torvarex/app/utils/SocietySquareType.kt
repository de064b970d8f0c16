/*
 * Lists the society square types, each tied to the drawable resource id of its icon for
 * SocietyIconUtils.
 */
package me.torvarex.app.utils

import androidx.annotation.DrawableRes
import me.torvarex.app.R

enum class SocietySquareType(@DrawableRes val icon: Int) {
    MERCHANT(R.mipmap.ic_square_type_merchant),
    CHANNEL(R.mipmap.ic_square_type_channel),
    PERSONAL(R.mipmap.ic_square_type_personal),
    OFFICIAL(R.mipmap.ic_square_type_official)
}
