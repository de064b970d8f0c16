/*
 * Declares the Retrofit endpoints the app calls for configuration, login and profile, map and feed
 * content, societies, comments, wallets, orders, file upload and AI chat. Most methods are
 * non-suspending and return a Flow of ApiResponse, so the Retrofit instance that creates this
 * interface needs a call adapter that can produce a Flow. The suspend methods return either the
 * decoded body or a raw ResponseBody. Paths given in the annotations resolve against the Retrofit
 * base URL, while an @Url argument replaces that URL.
 */
package me.torvarex.app.api

import kotlinx.coroutines.flow.Flow

import me.torvarex.app.network.entity.AccountWalletBean
import me.torvarex.app.network.entity.AiChatSendBody
import me.torvarex.app.network.entity.AiCreateGoodsInfoBean
import me.torvarex.app.network.entity.AiCreateOrderBean
import me.torvarex.app.network.entity.ApiResponse
import me.torvarex.app.network.entity.AssetsInfo
import me.torvarex.app.network.entity.AssetsOrderBean
import me.torvarex.app.network.entity.BuyAiCreateCountBean
import me.torvarex.app.network.entity.ClaimRedPacket
import me.torvarex.app.network.entity.ConfigBean
import me.torvarex.app.network.entity.DigitWalletBean
import me.torvarex.app.network.entity.EventPlazaBean
import me.torvarex.app.network.entity.FollowUserBean
import me.torvarex.app.network.entity.FollowUserListBean
import me.torvarex.app.network.entity.IMTokenBean
import me.torvarex.app.network.entity.JoinedSocietyBean
import me.torvarex.app.network.entity.JoinedSocietyListBean
import me.torvarex.app.network.entity.LoginInfo
import me.torvarex.app.network.entity.MapContentInfo
import me.torvarex.app.network.entity.MerchantInfoBean
import me.torvarex.app.network.entity.NFTPriceBean
import me.torvarex.app.network.entity.NftDetailBean
import me.torvarex.app.network.entity.NftList
import me.torvarex.app.network.entity.OssSignatureBean
import me.torvarex.app.network.entity.PhoneNumBean
import me.torvarex.app.network.entity.PoiBottomSheetDetailBean
import me.torvarex.app.network.entity.PublishRewardBean
import me.torvarex.app.network.entity.RedPacketInfo
import me.torvarex.app.network.entity.ServerTypes
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.network.entity.SocietyDetailBean
import me.torvarex.app.network.entity.SocietyLinkGoodsListBean
import me.torvarex.app.network.entity.SocietyRecommentData
import me.torvarex.app.network.entity.SocietySquareListBean
import me.torvarex.app.network.entity.SocietySquareMomentsBean
import me.torvarex.app.network.entity.TagGroup
import me.torvarex.app.network.entity.UpInviteUserInfo
import me.torvarex.app.network.entity.UploadFileRetBean
import me.torvarex.app.network.entity.UploadVideoInfo
import me.torvarex.app.network.entity.UserBaseInfo
import me.torvarex.app.network.entity.UserInfo
import me.torvarex.app.network.entity.VersionConfigBean
import me.torvarex.app.network.entity.VideoFeedDataBean
import me.torvarex.app.utils.Env

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    @POST("nxcloud-app-user/c/app-c/v1/systemConfigApi/getConfigByClientVersion")
    fun getConfigByClientVersion(): Flow<ApiResponse<VersionConfigBean>>

    @GET("nxcloud-app-user/c/app-c/v1/systemConfigApi/getConfigByKey/{key}")
    fun getConfigByKey(@Path("key") key: String): Flow<ApiResponse<ConfigBean>>

    @POST("nxcloud-app-user/app-c/v1/verifyMobile/getMobile")
    fun getPhoneNum(
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Flow<ApiResponse<PhoneNumBean>>

    @POST("nxcloud-app-user/c/app-c/v1/auth/login")
    fun authLogin(
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): Flow<ApiResponse<LoginInfo>>

    /**
     * As a suspend function returning the body type, a non-2xx response is thrown as an
     * HttpException rather than returned, so callers need try/catch here instead of the error
     * handling they use on a flow.
     */
    @POST("nxcloud-app-user/c/app-c/v1/auth/logout")
    suspend fun logout(): ApiResponse<Any>

    /**
     * Values are typed Any? so a field can be sent as null, and the result type also allows a null
     * payload.
     */
    @POST("nxcloud-app-user/c/app-c/v1/userApi/updateUserInfo")
    fun updateUserInfo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v1/map/content/list")
    fun getMapContent(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<List<MapContentInfo>>>

    /**
     * Takes the same body and result types as getMapContent but posts to its own path, so the
     * choice between the two decides the server route, not how the result is parsed.
     */
    @POST("nxcloud-app-feed/c/app-c/v1/map/content/range/list")
    fun getMapContentV2(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<List<MapContentInfo>>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContent/findTerritoryRelation")
    fun fetchSocietyLinkGoods(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<SocietyLinkGoodsListBean>>

    @POST("nxcloud-app-assets/c/app-c/v1/assets/instance/detail")
    fun getNftDetail(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<NftDetailBean>>

    @POST("nxcloud-app-assets/c/app-c/v1/assets/instance/page")
    fun getNftList(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<NftList>>

    @POST("nxcloud-app-user/c/app-c/v1/auth/getCurrentUserInfo")
    fun getCurrentUserInfo(
        @Body body: Map<String, @JvmSuppressWildcards Any> = emptyMap(),
    ): Flow<ApiResponse<UserInfo>>

    @POST("nxcloud-app-user/c/app-c/v1/userApi/getBaseUserInfo")
    fun getUserBaseInfo(
        @Body body: Map<String, @JvmSuppressWildcards Any> = emptyMap(),
    ): Flow<ApiResponse<UserBaseInfo>>

    @POST("nxcloud-app-user/c/app-c/v1/messageManagement/sendSms")
    fun sendVerificationCode(@Body body: Map<String, @JvmSuppressWildcards Any?>): Flow<ApiResponse<Any?>>

    @Multipart
    @POST("nxcloud-app-user/c/app-c/v1/fileUploadApi/uploadFile")
    fun uploadFile(@Part file: MultipartBody.Part): Flow<ApiResponse<UploadFileRetBean>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContent/publish")
    fun publishContent(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<PublishRewardBean?>>

    @POST("nxcloud-app-feed/c/v1/vod/upload/video/info")
    fun fetchUploadVideoInfo(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<UploadVideoInfo?>>

    @POST("nxcloud-app-user/c/app-c/v1/bizUserFollow/queryPage")
    fun fetchFollowUserList(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<FollowUserListBean?>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContent/like")
    fun likeOrCancel(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-user/c/app-c/v1/bizUserFollow/addFollow")
    fun followUser(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<FollowUserBean?>>

    @POST("nxcloud-app-redPacket/c/app-c/v1/redPacketApi/getRedPacketInfo")
    fun getRedPacketInfo(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<RedPacketInfo>>

    @POST("nxcloud-app-redPacket/c/app-c/v1/redPacketRecordApi/claimRedPacket")
    fun claimRedPacket(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<ClaimRedPacket>>

    @POST("nxcloud-app-society/c/app-c/v1/society/square/stat/pageList")
    fun getSquareStatList(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<SocietySquareListBean>>

    @POST("nxcloud-app-society/c/app-c/v1/society/square/join/pageList")
    fun joinedSocietyList(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<JoinedSocietyBean?>>

    @POST("nxcloud-app-society/c/app-c/v1/society/pageList")
    fun searchSociety(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<SocietySquareListBean?>>

    @GET("nxcloud-app-society/c/app-c/v1/society/current")
    fun fetchShowcaseState(): Flow<ApiResponse<SocietyDetailBean>>

    @POST("nxcloud-app-society/c/app-c/v1/society/detail")
    fun getSocietyDetail(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<SocietyDetailBean>>

    @GET("nxcloud-app-society/c/app-c/v1/society/merchant/current")
    fun fetchCurrentUserMerchant(): Flow<ApiResponse<MerchantInfoBean>>

    @GET("nxcloud-app-society/c/app-c/v1/im/user/token")
    fun fetchIMToken(): Flow<ApiResponse<IMTokenBean>>

    @Streaming
    @POST("nxcloud-app-society/c/v1/ai-agent/dialog/conversation")
    suspend fun sendAiChat(@Body body: AiChatSendBody): ResponseBody

    @Streaming
    @POST
    suspend fun sendAiChatV2(@Url url: String = Env.getAiChatUrl(), @Body body: AiChatSendBody): ResponseBody

    /**
     * Works like sendAiChatV2, taking its default address from Env.getPublishImgToTextUrl() on
     * each call. The body is a free-form map whose values may be null.
     */
    @Streaming
    @POST
    suspend fun imgToText(
        @Url url: String = Env.getPublishImgToTextUrl(), @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): ResponseBody

    @POST("nxcloud-app-society/c/app-c/v1/society/recommend/list")
    fun fetchRecommendList(): Flow<ApiResponse<List<SocietyRecommentData>?>>

    @POST("nxcloud-app-feed/c/v1/oss/sign")
    fun fetchOssSignature(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<OssSignatureBean>>

    @POST("nxcloud-app-feed/c/app-c/v1/map/poi/detail")
    fun fetchPoiDetail(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<PoiBottomSheetDetailBean?>>

    @POST("nxcloud-app-bfi/c/app-c/v1/account/wallet")
    fun fetchWallet(): Flow<ApiResponse<AccountWalletBean?>>

    @POST("nxcloud-app-bfi/c/app-c/v1/account/assets")
    fun getAssets(): Flow<ApiResponse<AssetsInfo?>>

    /**
     * Both the list and its elements are nullable, so callers must handle a missing list and
     * filter null entries.
     */
    @POST("nxcloud-app-feed/c/app-c/v1/supply/demand/queryTypeList")
    fun queryTypeList(): Flow<ApiResponse<List<ServerTypes?>?>>

    @POST("nxcloud-app-order/c/app-c/v1/COrder/userInitiateOrderMakesPayment")
    fun buyAiCreateCount(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<BuyAiCreateCountBean?>>

    /**
     * A map passed by the caller replaces this default body entirely rather than merging into it,
     * so it must repeat any of these keys it still needs. With no argument, the request asks for
     * completed orders of the given type, paged with one item per page.
     */
    @POST("nxcloud-app-order/c/app-c/v1/COrder/queryUserOrderList")
    fun fetchAiCreateOrderList(@Body body: Map<String, @JvmSuppressWildcards Any> = mapOf(
        "state" to "COMPLETE",
        "orderType" to "VIRTUAL_AI_NUMBER",
        "isPage" to true,
        "pageSize" to 1
    )): Flow<ApiResponse<AiCreateOrderBean?>>

    /**
     * With no argument, every call asks for the same fixed goods code and, through isQuerySku, for
     * its SKUs as well.
     */
    @POST("nxcloud-app-goods/c/app-c/v1/CThird/selectAIInfo")
    fun fetchAiCreateGoodsInfo(@Body body: Map<String, @JvmSuppressWildcards Any> = mapOf(
        "spuCode" to "SPU_AI_NUMBER001",
        "isQuerySku" to true
    )): Flow<ApiResponse<AiCreateGoodsInfoBean?>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContent/aiUserNum")
    fun fetchAiCount(): Flow<ApiResponse<Int?>>

    /**
     * With no argument, every call queries the same fixed code; passing any map replaces it.
     */
    @POST("nxcloud-app-assets/c/app-c/v1/assets/series/detail")
    fun fetchNFTDetail(@Body body: Map<String, @JvmSuppressWildcards Any> = mapOf(
        "code" to "NG-LH00000000",
    )): Flow<ApiResponse<NFTPriceBean>>

    /**
     * The default asks for page 1 with pageSize 1, so the result holds at most one order with the
     * given status.
     */
    @POST("nxcloud-app-assets/c/app-c/v1/assets/order/page")
    fun fetchAssetsOrderPage(@Body body: Map<String, @JvmSuppressWildcards Any> = mapOf(
        "pageNum" to 1,
        "pageSize" to 1,
        "status" to "PICK_UPING",
        "isPage" to true,
    )): Flow<ApiResponse<AssetsOrderBean?>>

    @POST("nxcloud-app-bfi/c/app-c/v1/account/digitWallet")
    fun getDigitWallet(@Body body: Map<String, @JvmSuppressWildcards Any> = emptyMap()): Flow<ApiResponse<DigitWalletBean>>

    /**
     * isPage false asks for the whole tab list in one response rather than a page of it.
     */
    @POST("nxcloud-app-trade-base/c/app-c/v1/baseTab/getList")
    fun getTabList(@Body body: Map<String, @JvmSuppressWildcards Any> = mapOf(
        "isPage" to false,
        "tabGroupType" to "LAND_USER"
    )): Flow<ApiResponse<List<TagGroup>?>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContent/video/stream")
    fun fetchVideoFeed(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<VideoFeedDataBean?>>

    /**
     * The elements are nullable, so callers filter out nulls before use; fetchChildComment returns
     * the same shape.
     */
    @POST("nxcloud-app-feed/c/app-c/v1/feedContentComment/commentList")
    fun fetchCommentList(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<List<SocietyCommentBean?>>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContentComment/countById")
    fun fetchCommentCount(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Int?>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContentComment/childCommentList")
    fun fetchChildComment(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<List<SocietyCommentBean?>>>

    /**
     * Posts to the comment edit path, so what changes depends entirely on the fields the caller
     * puts in the body.
     */
    @POST("nxcloud-app-feed/c/app-c/v1/feedContentComment/edit")
    fun pinComment(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContentComment/add")
    fun addComment(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContentComment/reply")
    fun replyComment(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContentComment/delete")
    fun deleteComment(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v1/activity/square")
    fun fetchEventPlaza(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<EventPlazaBean>>

    @POST("nxcloud-app-feed/c/app-c/v1/feedContent/findTerritory")
    fun fetchJoinedSocietyList(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<JoinedSocietyListBean?>>

    @POST("nxcloud-app-society/c/app-c/v1/society/message/scrollList")
    fun fetchSocietySquareMoments(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<SocietySquareMomentsBean>>

    /**
     * This path uses a mini-c segment where the other paths here use app-c, and as a GET it sends
     * no body.
     */
    @GET("nxcloud-app-user/c/mini-c/v1/bizUserInvite/getUpInviteUserInfo")
    fun fetchUpInviteUserInfo(): Flow<ApiResponse<UpInviteUserInfo?>>

    /**
     * These four v2 calls each post to a separate like or dislike path for content or comments,
     * while likeOrCancel posts to a single v1 content path.
     */
    @POST("nxcloud-app-feed/c/app-c/v2/feedContent/likeV2")
    fun likeContent(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v2/feedContent/dislikeV2")
    fun dislikeContent(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v2/feedContentComment/likeV2")
    fun likeComment(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>

    @POST("nxcloud-app-feed/c/app-c/v2/feedContentComment/dislikeV2")
    fun dislikeComment(@Body body: Map<String, @JvmSuppressWildcards Any>): Flow<ApiResponse<Any?>>
}
