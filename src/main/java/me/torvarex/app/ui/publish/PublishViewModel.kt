/*
 * Backs the post-publishing screen: publishState holds the editor, and the other methods update
 * it. Picked media become UploadableMedia entries, and onImagesUpdated uploads them in the
 * background through ensureAllImagesUploaded. That method shares one in-flight Deferred under
 * uploadMutex, and getAiContentV2 and publishContent await that same round before using the remote
 * URLs. @mentions are written by addMention as string annotations under MENTION_TAG, kept whole
 * and in place by onTextFieldValueChange and adjustCursorPosition, and split into text and at
 * segments by parseMentionContent when publishing. One-shot outcomes go out through
 * showAiCreateFailedDialog, buyAiCreateCountStateFlow and msgEvent.
 */
package me.torvarex.app.ui.publish

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withAnnotation
import androidx.compose.ui.text.withStyle
import androidx.lifecycle.viewModelScope
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.torvarex.app.R
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.location.LocationManager
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AiCreateGoodsInfoBean
import me.torvarex.app.network.entity.PublishFormatContentBean
import me.torvarex.app.network.entity.PublishMediaResBean
import me.torvarex.app.network.entity.UploadFileRetBean
import me.torvarex.app.ui.address.PoiActivity
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.ui.base.EventMessage
import me.torvarex.app.ui.publish.follow.FollowListState
import me.torvarex.app.utils.UploadMediaHelper

@HiltViewModel
class PublishViewModel @Inject constructor(internal val apiService: ApiService) : BaseViewModel() {
    /**
     * TYPE_TEXT and TYPE_AT become the type of each segment built by parseMentionContent, and
     * MENTION_TAG is the annotation tag that addMention writes and the editing and parsing code
     * reads back.
     */
    companion object {
        private const val TYPE_TEXT = "text"
        private const val TYPE_AT = "at"
        private const val MENTION_TAG = "mention"
    }

    /**
     * Methods here replace the state with copies rather than mutating it, so each change reaches
     * collectors as a new value.
     */
    val publishState = MutableStateFlow(PublishState())
    val followUserListState = MutableStateFlow(FollowListState())

    /**
     * Carries the time of each failure, so back-to-back failures still differ; with no replay and
     * a one-slot buffer, emit does not wait while the slot is free, and a value emitted while
     * nothing collects is lost.
     */
    val showAiCreateFailedDialog = MutableSharedFlow<Long>(replay = 0, extraBufferCapacity = 1)
    var lastAddAiCreateContent = ""
    /**
     * Same delivery rules as the failure flow; emitted by buyAiCreatePre, either as one of its
     * three outcomes or as an Error carrying the exception message.
     */
    val buyAiCreateCountStateFlow = MutableSharedFlow<BuyAiCreateCountState>(
        replay = 0,
        extraBufferCapacity = 1
    )

    /**
     * activeUploadTask is read and replaced only while holding this lock, so concurrent callers
     * share one upload round.
     */
    private val uploadMutex = Mutex()
    private var activeUploadTask: Deferred<List<UploadFileRetBean>?>? = null
    /**
     * The running AI generation; getAiContentV2 will not start another while it is active, and
     * cancelAiCreate cancels it.
     */
    private var createJob: Job? = null

    /**
     * Loads the remaining AI count as soon as the view model is created.
     */
    init {
        fetchUserAiCount()
    }

    /**
     * Keeps an existing entry when its uniqueId equals the new media's uri string, so a finished
     * upload is reused, not repeated; order follows newMedias. Example: A already uploaded, picker
     * now returns [B, A], giving [new B, old A], and only B is uploaded.
     */
    fun onImagesUpdated(newMedias: List<LocalMedia>) {
        val existingMap = publishState.value.selectedMedias.associateBy { it.uniqueId }

        val newUploadables = newMedias.map { media ->
            existingMap[media.uri.toString()] ?: UploadableMedia(media)
        }

        publishState.value = publishState.value.copy(selectedMedias = newUploadables.toMutableList())

        // Starts uploading at once; a publish or AI request made while this round is active awaits
        // the same Deferred.
        viewModelScope.launch(Dispatchers.IO) {
            ensureAllImagesUploaded()
        }
    }

    /**
     * An upload already running for the removed item is not cancelled here; uploadImageLogic
     * rereads the state afterwards, so a removed item no longer counts toward success.
     */
    fun removeMediaById(uniqueId: String) {
        publishState.update {
            it.copy(selectedMedias = it.selectedMedias.filter { item -> item.uniqueId != uniqueId })
        }
    }

    /**
     * 私有实现：核心上传逻辑
     */
    private suspend fun uploadImageLogic(): List<UploadFileRetBean>? {
        // Snapshot that decides which items are uploaded in this round.
        val currentState = publishState.value

        // 筛选出尚未上传成功的
        val tasksToRun = currentState.selectedMedias.filter { it.remoteImage == null }

        // With nothing pending it returns the results already held, which is an empty list when no
        // media is selected.
        if (tasksToRun.isEmpty()) {
            return currentState.selectedMedias.mapNotNull { it.remoteImage }
        }

        // 并发上传所有任务
        val deferreds = tasksToRun.map { media ->
            viewModelScope.async { uploadImageOnce(this, media, this@PublishViewModel) }
        }
        // The returned values are not used; success is judged from publishState afterwards, so the
        // per-media uploads have to write their results back into state.
        deferreds.awaitAll()

        // 检查最终状态
        val finalState = publishState.value
        // One item still lacking remoteImage makes the whole round fail. Example: 3 selected, 1
        // upload failed, so the result is null and callers stop.
        val isAllSuccess = finalState.selectedMedias.all { it.remoteImage != null }

        return if (isAllSuccess) {
            finalState.selectedMedias.mapNotNull { it.remoteImage }
        } else {
            null
        }
    }

    /**
     * 确保所有图片已上传 (使用 Mutex 保证同一时间只有一个上传任务)
     * 1. 如果有任务在跑，复用结果。
     * 2. 如果没任务，发起一个新的 Deferred。
     */
    private suspend fun ensureAllImagesUploaded(): List<UploadFileRetBean>? {
        // Check-and-start happens under the lock, so two callers cannot both find no active task
        // and launch two rounds. A finished task, successful or failed, is replaced, so a later
        // call retries items that failed. Awaiting happens outside the lock.
        val currentJob = uploadMutex.withLock {
            // 如果已有任务且仍在进行，直接复用
            if (activeUploadTask != null && activeUploadTask!!.isActive) {
                activeUploadTask!!
            } else {
                // 启动新任务
                viewModelScope.async {
                    uploadImageLogic()
                }.also {
                    activeUploadTask = it
                }
            }
        }

        // 等待结果
        // 即使这里调用了 await，其他并发调用者也会在 withLock 处挂起，等待这里赋值完成，然后拿到同一个 Deferred
        return currentJob.await()
    }

    //更新本地图片结果
    fun updateImage(uniqueId: String, uploadImgData: UploadFileRetBean) {
        // If the item was removed while it uploaded, the index is -1 and the result is dropped.
        val index = publishState.value.selectedMedias.indexOfFirst { it.uniqueId == uniqueId }
        if (index != -1) {
            val newList = publishState.value.selectedMedias.toMutableList()
            // Only the matching item gets its remoteImage; the other entries are carried over
            // unchanged.
            newList[index] = newList[index].copy(remoteImage = uploadImgData)
            publishState.update { it.copy(selectedMedias = newList) }
        }
    }

    //获取当前用户商户信息
    fun fetchCurrentUserMerchantInfo() {
        // Only success is handled; the merchant data goes to handleMerchantInfo.
        apiService.fetchCurrentUserMerchant().asResult(viewModelScope).collect {
            onSuccess {
                handleMerchantInfo(it)
            }
        }
    }

    @OptIn(ExperimentalTextApi::class)
    fun addMention(userKey: String, nickName: String) {
        // An empty key or nickname inserts nothing.
        if (userKey.isEmpty()) return
        if (nickName.isEmpty()) return

        val text = publishState.value.content.annotatedString
        // Inserts at the selection start; any selected text after it is kept, not replaced.
        val cursorIndex = publishState.value.content.selection.start
        val mentionText = "@$nickName"

        val newTextStr = buildAnnotatedString {
            append(text.subSequence(0, cursorIndex))

            // The userKey becomes the annotation item, which parseMentionContent later reads back
            // as contentId.
            withAnnotation(tag = MENTION_TAG, annotation = userKey) {
                withStyle(style = SpanStyle(color = Color(0xFF182F8B))) {
                    append(mentionText)
                }
            }

            append(text.subSequence(cursorIndex, text.length))
        }

        // Example: text "hi " with the cursor at 3 and nickname "Ann" gives "hi @Ann", an
        // annotated range 3..7, and the cursor at 7 after the mention.
        val newCursorPos = cursorIndex + mentionText.length
        val newFieldValue = TextFieldValue(
            annotatedString = newTextStr,
            selection = TextRange(newCursorPos)
        )

        publishState.update { it.copy(content = newFieldValue) }
    }


    /**
     * Handles every edit from the text field and keeps mention ranges whole. A cursor move is
     * pushed out of any mention. One backspace at a mention's end removes the whole mention.
     * Surviving mention ranges are then moved to match the new text.
     */
    fun onTextFieldValueChange(textFieldValue: TextFieldValue) {
        var newValue = textFieldValue.copy()
        val oldText = publishState.value.content.text
        val oldSelection = publishState.value.content.selection
        val newSelection = newValue.selection

        // 获取旧字符串的 Annotations (这是关键，我们要保护它们)
        val oldAnnotated = publishState.value.content.annotatedString
        // Positions are recomputed from the stored annotations, not from those in the incoming
        // value.
        val protectedRanges = oldAnnotated.getStringAnnotations(MENTION_TAG, 0, oldText.length)

        // --- 阶段 1: 光标修正 / 退格整体删除 Mention ---

        if (oldText == newValue.text) {
            // 情况 A: 文本内容没变，可能是单纯移动光标
            if (oldSelection.start != newSelection.start || oldSelection.end != newSelection.end) {
                // 修正光标：防止光标停在 @user 的中间，要把它弹到 tag 的外面
                val adjustedSelection = TextRange(
                    adjustCursorPosition(newSelection.start, protectedRanges),
                    adjustCursorPosition(newSelection.end, protectedRanges)
                )
                // Both selection ends are snapped out of mentions; when neither text nor selection
                // changed, nothing is stored.
                publishState.update { it.copy(content = newValue.copy(selection = adjustedSelection)) }
            }
        } else {
            // 情况 B: 文本内容变了 (输入或删除)
            var lengthChanged = newValue.text.length - oldText.length
            // Set only by the backspace case below; that tag is left out of the rebuild.
            var deletedTag: AnnotatedString.Range<String>? = null

            // 检查是否是删除操作 (通常是删除了1个字符，即 lengthChanged == -1)
            if (newValue.text.length < oldText.length && lengthChanged == -1) {
                // 找出到底删长了哪个 Mention
                // 逻辑：删除后的光标位置，通常紧贴被删除的 tag 结尾
                deletedTag = protectedRanges.find { range ->
                    // 新光标位置正好是 tag 结尾前一位，说明是在 tag 末尾按了退格
                    range.end + lengthChanged == newSelection.end
                }

                // A tag matches when its end minus one equals the new cursor. Example: "hi @Ann!"
                // with tag 3..7 and the cursor at 7; backspace gives "hi @An!" with the cursor at
                // 6, and 7 - 1 == 6 matches.
                if (deletedTag != null) {
                    // 把 Tag 的文字全部扣出来删除
                    val textStart = newValue.text.substring(0, deletedTag.start)
                    // Since the new text has already lost one character, the rest of the text
                    // starts at tag.end - 1. In the example: "hi " plus "!" gives "hi !" with the
                    // cursor at 3.
                    val textEnd = newValue.text.substring(deletedTag.end + lengthChanged, newValue.text.length) // 注意索引偏移
                    newValue = newValue.copy(text = textStart + textEnd, selection = TextRange(deletedTag.start))
                    // Recomputed so tags to the right shift by the full removed length, -4 in the
                    // example, not -1.
                    lengthChanged = newValue.text.length - oldText.length
                }
            }

            // --- 阶段 2: 重建 AnnotatedString (数据对齐逻辑) ---
            // 只要文本有变动（增删），必须手动调整标签位置

            val ann = buildAnnotatedString {
                // Built from plain text, so only the mention style and annotation re-added below
                // survive; other spans in the incoming value are dropped.
                append(newValue.text)

                // A tag is dropped only if it overlaps a ranged old selection, where touching ends
                // do not count. For a collapsed cursor the test holds for every tag, so none are
                // dropped by it.
                protectedRanges.forEach { protectedRange ->
                    // 关键判断：与旧选区重叠的标签直接丢弃
                    // 标签在旧光标左侧时位置不变，
                    // 标签在右侧时随文本长度变化整体挪动
                    // 这里的 oldSelection 是变化前的光标
                    if (protectedRange != deletedTag && max(oldSelection.start, protectedRange.start) >= min(oldSelection.end, protectedRange.end)) {
                        // Tags starting before the old selection end keep their start; later ones
                        // move by lengthChanged. Example: cursor at 0, typing "x" before "hi @Ann"
                        // moves the tag from 3..7 to 4..8.
                        val start = if(protectedRange.start < oldSelection.end) {
                            protectedRange.start
                        } else {
                            protectedRange.start + lengthChanged
                        }

                        // The tag keeps its original length.
                        val end = start + (protectedRange.end - protectedRange.start)

                        // 边界安全检查
                        if (start < end && end <= newValue.text.length) {
                            // A tag that would fall past the new text's end is dropped.
                            addStyle(SpanStyle(color = Color(0xFF182F8B)), start, end)
                            addStringAnnotation(protectedRange.tag, protectedRange.item, start, end)
                        }
                    }
                }
            }
            // Keeps the incoming selection, or the tag start after a mention was removed by
            // backspace, with the rebuilt string.
            val finalState = newValue.copy(annotatedString = ann)
            publishState.update {
                it.copy(content = finalState)
            }
        }
    }

    /**
     * 光标落在 tag 内部时，把它弹到 tag 的外面
     */
    private fun adjustCursorPosition(position: Int, protectedRanges: List<AnnotatedString.Range<String>>): Int {
        // Only positions strictly inside a range are moved, and the first range containing the
        // position decides; a position already on a mention's edge is returned unchanged.
        protectedRanges.forEach { range ->
            if (position > range.start && position < range.end) {
                // 简单的吸附逻辑：靠左就吸左，靠右就吸右
                val distStart = position - range.start
                if (distStart == 1) { // 如果正好移动到了 @ 的后面
                    return range.end
                }
                val distEnd = range.end - position
                if (distEnd == 1) { //如果正好停在最后一个字符的前面
                    return range.start
                }
                // Example for range 3..8: position 4 goes to 8, 7 goes to 3, 5 goes to 3 since the
                // middle is 3 + 5 / 2 = 5, and 6 goes to 8.
                val middle = range.start + (range.end - range.start) / 2
                return if (position <= middle) range.start else range.end
            }
        }
        return position
    }

    fun fetchFollowUser() {
        val currentState = followUserListState.value
        // pageNum is read from the list state, and each request asks for 20 items.
        val params = mapOf(
            "pageNum" to currentState.currentPage,
            "pageSize" to 20,
            "isPage" to true,
            "bizSource" to "user"
        )
        // isLoadingMore is set only when a list already exists, that is, for loading further pages.
        // The state captured before the request is what the handler receives.
        if (currentState.userList.isNotEmpty()) {
            followUserListState.update { it.copy(isLoading = false, isLoadingMore = true) }
        }
        apiService.fetchFollowUserList(params).asResult(viewModelScope).collect {
            onSuccess {
                // A null body is ignored.
                handleFollowUserList(it ?: return@onSuccess, currentState)
            }

            // Errors go to the error handler with their code and message.
            onError { code, msg ->
                PublishViewModelFetchFollowUserErrorHandler(this@PublishViewModel)(code, msg)
            }
        }
    }

    //获取圈子详情
    fun fetchSocietyDetail(id: String) {
        // Only success is handled; the result goes to the detail handler.
        apiService.getSocietyDetail(mapOf("id" to id)).asResult(viewModelScope).collect {
            onSuccess {
                PublishViewModelFetchSocietyDetailHandler(this@PublishViewModel)(it)
            }
        }
    }

    //获取当前位置
    fun getUserCurrentLocation() {
        // Uses the most recent cached location without requesting a new one; if none has been
        // emitted yet, position is left unchanged. A missing poiName becomes an empty title.
        LocationManager.locationFlow.replayCache.firstOrNull()?.let { location ->
            publishState.update {
                it.copy(
                    position = PoiActivity.SelectedPoiInfo(
                        title = location.poiName ?: "",
                        latLng = LatLng(
                            location.latitude, location.longitude
                        )
                    )
                )
            }
        }
    }

    //取消Ai写作
    fun cancelAiCreate() {
        // The cancellation reaches the catch in getAiContentV2, which clears aiCreateContent.
        createJob?.cancel()
    }

    //ai写作
    fun getAiContentV2() {
        // A second request while one is active only shows a toast.
        if (createJob?.isActive == true) {
            singleToast("AI帮写中，请稍后重试")
            return
        }

        createJob = viewModelScope.launch {
            showLoading("生成中...")
            // 1. 等待图片上传完成
            // 如果此时已有背景上传任务，这里会复用；如果有图片上传失败，这里会返回 null
            val imageInfoList = ensureAllImagesUploaded()

            // 2. 处理失败情况
            if (imageInfoList == null) {
                // Null means some selected image has no remote result. With no images selected the
                // list is empty, not null, and generation goes on with an empty imgUrlList.
                dismissLoading()
                showAiCreateFailedDialog.emit(System.currentTimeMillis())
                return@launch
            }

            // 3. 执行后续生成逻辑
            val prompt = publishState.value.content.text
            val userInputMotion = publishState.value.selectedMotion
            val userExpression = publishState.value.selectedTone.title

            try {
                val params = mapOf(
                    "userMessage" to prompt,
                    "imgUrlList" to imageInfoList.map { it.url },
                    "promptKey" to "",
                    "ugcPromptModel" to mapOf(
                        "userInputMotion" to userInputMotion,
                        "userExpression" to userExpression
                    ),
                    "errorCode" to 20004

                )
                val createContentBuild = StringBuilder()
                val flowResponse = apiService.imgToText(body = params)

                // The loading dialog closes once the response is obtained; aiCreateRunning stays
                // true while the reader consumes it on the IO dispatcher, and the reader receives
                // the builder and this view model.
                dismissLoading()
                publishState.update { it.copy(aiCreateRunning = true, showAiContent = true) }

                withContext(Dispatchers.IO) {
                    PublishViewModelGetAiContentV2Reader(flowResponse, createContentBuild, this@PublishViewModel)(this)
                }

                //更新当前总共次数
                publishState.update { it.copy(aiCreateRunning = false) }
                // The AI count is refreshed only after the reader finished without throwing.
                fetchUserAiCount()

            } catch (e: Throwable) {
                // Both failure paths close the loading dialog and reset aiCreateRunning.
                dismissLoading()
                publishState.update {
                    it.copy(aiCreateRunning = false)
                }

                // Cancellation clears the partial AI text and is rethrown, so the coroutine still
                // ends as cancelled; other errors are logged and reported through the failure
                // dialog flow.
                if (e is CancellationException) {
                    publishState.update {
                        it.copy(aiCreateContent = "")
                    }
                    throw e
                } else {
                    e.printStackTrace()
                    LogUtils.dTag("dev_user", "getAiContentV2: ${e.message}")
                    showAiCreateFailedDialog.emit(System.currentTimeMillis())
                }
            }
        }
    }

    //获取当前Ai创作次数
    fun fetchUserAiCount() {
        apiService.fetchAiCount().asResult(viewModelScope).collect {
            onSuccess {
                PublishViewModelFetchUserAiCountHandler(this@PublishViewModel)(it ?: return@onSuccess)
            }
        }
    }

    fun buyAiCreatePre() {
        val defMsg = StringUtils.getString(R.string.common_dialog_default_message)
        showLoading(defMsg)

        // The three requests run concurrently; an exception from any of them, including the forced
        // non-null goods info, lands in the catch as an Error event.
        viewModelScope.launch {
            try {
                //ai创作订单数
                val orderListDef = async { fetchOrderListDef(this) }

                //可用余额
                val assetDef = async { getAssetsDef(this) }

                //Ai创作商品信息
                val contentInfoDef = async { fetchAiCreateGoodsInfoDef(this) }

                val orderListBean = orderListDef.await()
                // A missing order list counts as zero orders.
                val total = orderListBean?.total ?: 0

                val amountBean = assetDef.await()
                // A missing balance becomes -1.0, which is below any price of zero or more, so it
                // is reported as low balance.
                val usableAmount = amountBean?.lde?.usableAmt ?: -1.0

                val aiGoModel = contentInfoDef.await()!!

                // Example: total 0 shows the purchase dialog with the balance, or 0.0 if missing.
                // Total 2, balance 5.0 and price 10 gives LowBalance. Total 2, balance 20.0 and
                // price 10 buys directly.
                if (total <= 0) {
                    val amount = amountBean?.lde?.usableAmt ?: 0.0
                    buyAiCreateCountStateFlow.emit(BuyAiCreateCountState.ShowDialog(amount, aiGoModel))
                } else if (usableAmount < (aiGoModel.price ?: 0)) {
                    buyAiCreateCountStateFlow.emit(BuyAiCreateCountState.LowBalance)
                } else {
                    buyAiCreate(aiGoModel)
                }

                dismissLoading()
            } catch (e: Throwable) {
                dismissLoading()
                buyAiCreateCountStateFlow.emit(
                    BuyAiCreateCountState.Error(e.message ?: StringUtils.getString(R.string.network_error))
                )
            }
        }
    }

    /**
     * Orders one unit of the given spu and sku; the shop code becomes empty when null.
     */
    fun buyAiCreate(goodsInfoBean: AiCreateGoodsInfoBean) {
        val defMsg = StringUtils.getString(R.string.common_dialog_default_message)
        showLoading(defMsg)
        val buyInfo = listOf(
            mapOf(
                "spuCode" to goodsInfoBean.spuCode,
                "skuCode" to goodsInfoBean.skuCode,
                "number" to 1
            )
        )
        val paramsMap = mapOf(
            "orderScene" to "B2C",
            "orderSource" to "LOCAL_LIFE",
            "payMode" to "120",
            "buyInfo" to buyInfo,
            "shopCode" to goodsInfoBean.shopCode.orEmpty()
        )
        apiService.buyAiCreateCount(paramsMap).asResult(viewModelScope).collect {
            onSuccess {
                // A null body is ignored; an error passes only its message on.
                handleBuyAiCreateCount(it ?: return@onSuccess)
            }
            onError { _, msg ->
                handleBuyAiCreateError(msg)
            }
        }

    }

    fun publishContent() {
        val params = HashMap<String, Any?>()
        // Validation runs before any loading dialog is shown, so a rejected form shows just the
        // toast from checkContent.
        if (!checkContent()) return

        showLoading("发布中...")

        viewModelScope.launch {
            // 1. 获取所有图片上传结果
            val uploadData = ensureAllImagesUploaded()

            // 2. 检查上传结果
            if (uploadData.isNullOrEmpty()) {
                // An empty list also stops here; with no media selected the round returns an empty
                // list, so publishing needs at least one uploaded item.
                dismissLoading()
                singleToast("图片上传失败，请重试")
                return@launch
            }

            val state = publishState.value
            // Any video among the selection makes the post a video; otherwise it is sent as a
            // picture post.
            val mediaType =
                if (state.selectedMedias.any { it.localMedia.isVideo() }) "VIDEO" else "PICTURE"

            uploadData.let { uploadImgDataList ->
                val mediaResList = convertUploadDataToMediaRes(uploadImgDataList)
                // The mention segments are sent only when non-empty.
                val contentFormat = parseMentionContent(state.content)

                params["type"] = state.publishType.name
                //接力分享订单评价
                if (state.jointShareOrder != null) {
                    params["subType"] = "JOINT_SHARE_ORDER"
                    params["jointShareOrder"] = state.jointShareOrder
                }
                //@人
                if (contentFormat.isNotEmpty()) params["contentFormat"] = contentFormat
                params["visible"] = state.visibleScope.type
                params["location"] =
                    mapOf(
                        "longitude" to state.position?.latLng?.longitude,
                        "latitude" to state.position?.latLng?.latitude
                    )
                params["mediaRes"] = mediaResList
                params["title"] = state.title
                //圈子id
                state.selectedSociety?.let {
                    // One society id is sent, or an empty string when that id is null.
                    params["societyIds"] = listOf(state.selectedSociety.societyId ?: "")
                }
                //关联商品信息
                state.selectedGoods?.let {
                    params["relationInfo"] =
                        listOf(mapOf("type" to it.type, "code" to it.code))
                }
                params["address"] = state.position?.title
                params["mediaType"] = mediaType

                // === 活动相关参数 ===
                params["startTime"] = TimeUtils.millis2String(state.activityStartTime ?: 0)
                params["endTime"] = TimeUtils.millis2String(state.activityEndTime ?: 0)
                params["isLimit"] = state.isLimit
                params["limitNumber"] = state.activityPeopleLimit
                // === 服务类型 ===
                params["serviceTypeId"] = state.selectedServer?.second
                params["servicePrice"] = state.serverPrice
                // 1 only when the final text equals the AI-written text exactly; any edit after
                // generating gives 0.
                params["isAgc"] = if (state.aiCreateContent.isNotEmpty() && state.content.text == state.aiCreateContent) 1 else 0

                //发布图文
                if (mediaType != "VIDEO") {
                    // Null values are left out when the body is serialized, so the map can be
                    // handed over as non-null values.
                    @Suppress("UNCHECKED_CAST")
                    apiService.publishContent(params as Map<String, Any>).asResult(this).bindLoading(this@PublishViewModel.loadingState, "发布中...")
                        .collect {
                            // A null body is ignored; otherwise the reward handler receives the
                            // result.
                            onSuccess {
                                PublishViewModelPublishContentRewardHandler(this@PublishViewModel)(it ?: return@onSuccess)
                            }

                            onError { code, msg ->
                                PublishViewModelPublishContentErrorHandler()(code, msg)
                            }
                        }
                } else {
                    //发布视频
                    dismissLoading()
                    // The video path dismisses loading, hands the params and the first selected
                    // media to the helper, then emits EventMessage(2) on msgEvent.
                    @Suppress("UNCHECKED_CAST")
                    UploadMediaHelper.insertVideoPublish(
                        params as HashMap<String, Any>,
                        state.selectedMedias.first().localMedia
                    )
                    msgEvent.emit(
                        EventMessage(2)
                    )
                }
            }
        }
    }

    /**
     * 检查发布内容的合法性
     */
    private fun checkContent(): Boolean {
        // Shows a toast for the first failing rule and returns false; the checks differ by
        // publishType.
        val state = publishState.value
        return when (state.publishType) {
            // A general post is checked only when it shares an order: it then needs a title, text
            // and a rating.
            PublishType.GENERAL -> {
                //接力分享订单评价
                if (state.jointShareOrder != null) {
                    if (state.title.isEmpty()) {
                        singleToast("请填写标题")
                        return false
                    }
                    if (state.content.text.isEmpty()) {
                        singleToast("请填写评价")
                        return false
                    }
                    if(state.jointShareOrder.productRating == null){
                        singleToast("请选择评分")
                        return false
                    }
                }
                true
            }

            PublishType.ACTIVITY -> {
                if (state.title.isEmpty()) {
                    singleToast(R.string.publish_require_activity_title)
                    return false
                }
                if (state.content.text.isEmpty()) {
                    singleToast(R.string.publish_require_activity_content)
                    return false
                }
                if (state.activityStartTime == null || state.activityEndTime == null) {
                    singleToast(R.string.publish_require_activity_time)
                    return false
                }
                // Example: isLimit 0 with no limit set reads as -1 and fails; a limit of 0 passes.
                // With any other isLimit value the count is not checked.
                if (state.isLimit == 0 && (state.activityPeopleLimit ?: -1) < 0) {
                    singleToast(R.string.publish_require_activity_people_count)
                    return false
                }
                true
            }

            PublishType.SUPPLY_DEMAND -> {
                if (state.title.isEmpty()) {
                    singleToast(R.string.publish_require_server_title)
                    return false
                }
                if (state.content.text.isEmpty()) {
                    singleToast(R.string.publish_require_server_content)
                    return false
                }
                if (state.selectedServer == null) {
                    singleToast(R.string.publish_require_server_type)
                    return false
                }
                // A null or empty price fails.
                if (state.serverPrice == null || state.serverPrice.isEmpty()) {
                    singleToast(R.string.publish_require_server_price)
                    return false
                }
                true
            }
        }
    }

    /**
     * 将上传结果转换为发布接口所需的 MediaRes 列表
     */
    private fun convertUploadDataToMediaRes(uploadImgDataList: List<UploadFileRetBean>): List<PublishMediaResBean> {
        // Maps one to one and keeps the upload order, so mediaRes follows the selection order.
        return uploadImgDataList.map { uploadImgData ->
            PublishMediaResBean(
                width = uploadImgData.width,
                height = uploadImgData.height,
                path = uploadImgData.url,
                relativePath = uploadImgData.relativePath,
                duration = uploadImgData.duration
            )
        }
    }

    /**
     * 解析包含 @提及 的 TextFieldValue
     * @param textFieldValue 从 publishState 获取到的输入框状态
     * @return 解析后的内容列表
     */
    fun parseMentionContent(
        textFieldValue: TextFieldValue
    ): List<PublishFormatContentBean> {
        // Example: "hi @Ann!" with a tag on 3..7 gives text "hi ", then at "Ann" with the userKey
        // as contentId, then text "!".
        val annotatedString = textFieldValue.annotatedString
        val text = annotatedString.text

        // 如果文本为空，直接返回
        if (text.isEmpty()) return emptyList()

        // 获取所有的 "mention" 标签
        // 这里 annotations 的 item 就是 userKey
        val annotations = annotatedString.getStringAnnotations(
            tag = MENTION_TAG,
            start = 0,
            end = text.length
        )

        val resultList = mutableListOf<PublishFormatContentBean>()
        // Marks where the text not yet emitted begins; the gaps between tags become text segments,
        // in the order the annotations are returned.
        var currentIndex = 0 // 游标，记录当前处理到的文本位置

        // 遍历所有的提及标签
        annotations.forEach { range ->
            val mentionStart = range.start
            // The range is taken as stored, and every "@" in the mention text, not only the
            // leading one, is removed from the at segment's content.
            val mentionEnd = range.end
            val userId = range.item // addMention 时存入的 userKey

            // 1. 处理标签之前的普通文本
            if (currentIndex < mentionStart) {
                // Skipped when two tags are adjacent or the text starts with a tag.
                val plainText = text.substring(currentIndex, mentionStart)
                resultList.add(
                    PublishFormatContentBean(
                        content = plainText,
                        type = TYPE_TEXT,
                        contentId = ""
                    )
                )
            }

            // 2. 处理具体的提及文本
            val mentionText = text.substring(mentionStart, mentionEnd)

            //input text format if format = at text = ${userName}
            resultList.add(
                PublishFormatContentBean(
                    content = mentionText.replace("@", ""),
                    type = TYPE_AT,
                    contentId = userId
                )
            )

            // 更新游标位置
            currentIndex = mentionEnd
        }

        // 3. 处理最后剩余的普通文本
        if (currentIndex < text.length) {
            // Text after the last tag, or all of it when there is no tag, becomes the final text
            // segment.
            val remainingText = text.substring(currentIndex, text.length)
            resultList.add(
                PublishFormatContentBean(
                    content = remainingText,
                    type = TYPE_TEXT,
                    contentId = ""
                )
            )
        }

        return resultList
    }

}
