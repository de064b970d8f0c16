/*
 * Defines the three society types shown on the create page. Each type pairs a drawable icon with a
 * title and a description, and the rows render in declaration order.
 */
package me.torvarex.app.ui.society

import androidx.annotation.DrawableRes
import me.torvarex.app.R

enum class CreateSocietyType(@DrawableRes val icon: Int, val title: String, val description: String) {
    MERCHANT(
        R.mipmap.ic_create_society_merchant,
        "商家领地",
        "建品牌社群，联会员推广，促销量增长",
    ),
    CHANNEL(
        R.mipmap.ic_create_society_channel,
        "渠道领地",
        "培渠道伙伴，赋能协作，拓市场商机",
    ),
    PERSONAL(
        R.mipmap.ic_create_society_personal,
        "个人领地",
        "秀专业技能，引同道关注，扩个人影响",
    )
}
