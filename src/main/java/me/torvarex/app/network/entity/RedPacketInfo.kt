/*
 * Describes a red packet with its status, type, title and sender; every field is nullable, so
 * callers must handle missing values.
 */
package me.torvarex.app.network.entity

data class RedPacketInfo(
    val instanceCode:String?,
    val instanceStatus: RedPacketStatus?,
    val redPackageType:String?,
    val sendCode:String?,
    val sendUseInfo: SendUseInfo?,
    val title:String?,
    val taskFlag:Boolean?,
    val followFlag:Boolean?
){
    /**
     * Profile of the user who sent the packet.
     */
    data class SendUseInfo(
        val avatar:String?,
        val nickname:String?,
        val userKey:String?
    )

    enum class RedPacketStatus{
        WAITRECEIVE, //待领取
        COMPLETE,//领取完了
        EXPIRE,//过期
        RECEIVE//已领取
    }
}
