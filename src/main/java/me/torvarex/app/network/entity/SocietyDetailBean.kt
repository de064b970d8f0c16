/*
 * Holds one society's detail as parsed from JSON by Gson, with every field nullable and defaulted
 * so a sparse payload still builds.
 */
package me.torvarex.app.network.entity

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin gives a no-arg constructor, so keys missing from
 * the JSON keep these defaults, while an explicit JSON null still sets null; isCreator reads
 * either "isCreator" or "isLeader".
 */
data class SocietyDetailBean(
    val areaName: String? = "",             //地区名
    val avatarFrameUrl: String? = "",       //头像框URL
    val backgroundImage: String? = "",      //社群背景图
    val cityName: String? = "",             //城市名
    val coverImage: String? = "",           //封面
    val createUser: String? = "",           //创建者用户ID
    val experience: String? = "",           //社群经验
    val freeNft: String? = "",              //免费获取NFT
    @SerializedName(alternate = ["isLeader"], value = "isCreator")
    val isCreator: Boolean? = false,        //是否社群创建者
    val isJoin: Boolean? = false,           //是否已加入
    val joinType: String? = "",             //加入社群条件
    val level: Int? = 0,                    //社群等级
    val levelMaxExperience: String? = "",   //升级到下一等级所需经验
    val managementEntityCode: String? = "", //管理实体编码
    val memberCount: String? = "",          //成员数
    val merchantCode: String? = "",         //商户编码
    val paidNft: String? = "",              //购买时NFT
    val provinceName: String? = "",         //省名
    val purchasersNumber: Int? = 0,         //购买人数
    val societyCode: String? = "",          //社群标识
    val societyId: String? = "",            //社群ID
    val societyName: String? = "",          //社群名称
    val societyType: SocietyType? = SocietyType.PERSONAL,  //社群类型
    val merchantInfo: MerchantInfoBean.MerchantInfo? = null //商圈商家
) {
    /**
     * Elvis binds tighter than &&, so a null isCreator counts as false; a null societyType is not
     * PERSONAL, so isCreator true with societyType null gives true.
     */
    fun isShopMaster() = isCreator?:false && societyType != SocietyType.PERSONAL
}
