package me.torvarex.app.network.entity

/**
 * id : 评论id
 * contentId : 内容id
 * likeCount : 评论点赞数
 * isLike : 是否点赞 0：未点赞 1：点赞
 * createTime : 创建时间
 * updateTime : 变更时间
 * childCount : 子评论数量
 * isDelete : 是否删除 1：是 2：否
 * sort : 排序编号
 *userKey : 用户key
 *nickName : 用户昵称
 *avatar : 用户头像
 *avatarFrameUrl : 用户头像框地址
 *cityName : 城市名称
 *userMedal : 用户勋章
 *isAnchor : 是否主播 0：否 1：是
 *isAuthor : 是否作者
 * authorLike : 作者是否点赞
 * authorReply : 作者是否回复
 *childContentCommentList : []
 *timeAgo : 毫秒
 */
data class SocietyCommentBean(
    val authorLike: Int? = 0,
    val authorReply: Int? = 0,
    val avatar: String? = "",
    val avatarFrameUrl: String? = "",
    val childContentCommentList: List<SocietyCommentBean>? = emptyList(),
    val childCount: Int? = 0,
    val cityName: String? = "",
    val contentFormat: ContentFormat? = ContentFormat(),
    val contentId: String? = "",
    val createTime: String? = "",
    val id: String? = "",
    val isAnchor: Int? = 0,
    val isAuthor: Int? = 0,
    val isDelete: Int? = 0,
    val isLike: Int? = 0,
    val likeCount: Int? = 0,
    val nickName: String? = "",
    val sort: Int? = 0,
    val timeAgo: Int? = 0,
    val updateTime: String? = "",
    val userKey: String? = "",
    val userMedal: String? = "",
    val control:List<Int>? = emptyList(),
    /**
     * 回复
     */
    val parentId:String? = null,        //父级ID
    val toReplyId:String? = null,       //被回复评论ID
    val toReplyUserKey:String? = null,  //被回复用户ID
    val toReplyNickName:String? = null,  //被回复用户昵称
    val childCommentCurrentPageNum: Int = 1,         //子级评论列表当前加载页码，用于评论列表的分页措施
){
    /**
     * Comment body held in the outer bean's contentFormat. A bean built without that argument gets
     * an instance whose three fields are empty strings, not null. Each field and contentFormat
     * itself are still nullable, so an explicit null can be passed and readers must handle both
     * empty and null.
     */
    data class ContentFormat(
        val content: String? = "",
        val contentId: String? = "",
        val type: String? = ""
    )
}
