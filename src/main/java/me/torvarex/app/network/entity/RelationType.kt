package me.torvarex.app.network.entity

/**
 * Link target type. DIS_SPU_GOODS is the one constant the note below leaves undescribed.
 */
enum class RelationType {
    //*连接类型  NFT_GOODS:博物馆商品(藏品)  MERCHANT:商品对应的商家ID  ACTIVITY:活动
    DIS_SPU_GOODS,NFT_GOODS,MERCHANT,ACTIVITY
}
