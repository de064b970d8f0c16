/*
 * Runs an AI chat screen. It loads stored records into a newest-first message list, sends
 * questions of several scenes to a streaming endpoint and shows each answer as it streams in.
 * Every send method first checks the answering flag, then puts the question and a WAITING
 * placeholder at the top and stores the question. After that, sendAiChat parses server-sent
 * events, merges their JSON, and writes it into the answer row at most every 50 ms. Selected
 * images are tracked apart from the chat, and one shared Deferred guarded by a mutex makes
 * concurrent callers await the same upload round. When the view model is cleared, the last
 * received message id is saved under the key that init reads back.
 */
package me.torvarex.app.ui.chat

import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonParser
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import java.io.BufferedReader
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.torvarex.app.api.ApiService
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.database.AiChatDao
import me.torvarex.app.database.AiChatEntity
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.network.asResult
import me.torvarex.app.network.entity.AiChatSendBody
import me.torvarex.app.network.entity.UploadFileRetBean
import me.torvarex.app.ui.base.BaseViewModel
import me.torvarex.app.ui.chat.components.ChatOperationBean
import me.torvarex.app.ui.chat.components.FixedInput
import me.torvarex.app.ui.publish.UploadableMedia
import me.torvarex.app.utils.KVUtils
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

@HiltViewModel
class AiChatViewModel @Inject constructor(
    internal val chatDao: AiChatDao,
    private val apiService: ApiService
) : BaseViewModel() {

    /**
     * Holds the answering flag and the message list. Index 0 is the newest row, which the UI shows
     * at the top, so every insert goes to position 0.
     */
    private val _aiChatState = MutableStateFlow(AiChatState())
    val aiChatState: StateFlow<AiChatState> = _aiChatState

    private val _selectedMedias = MutableStateFlow<List<UploadableMedia>>(emptyList())
    val selectedMedias: StateFlow<List<UploadableMedia>> = _selectedMedias

    /**
     * Each signal is a fresh System.currentTimeMillis(). A StateFlow drops an equal value, so two
     * signals in the same millisecond count as one.
     */
    private val _scrollToTopSignalEffect = MutableStateFlow(0L)
    val scrollToTopSignalEffect: StateFlow<Long> = _scrollToTopSignalEffect

    /**
     * Makes the check-and-set of activeUploadTask atomic for concurrent callers of
     * ensureAllImagesUploaded.
     */
    private val uploadMutex = Mutex()

    /**
     * Random per view model instance; every send body carries it.
     */
    private val sessionId = UUID.randomUUID().toString()

    /**
     * Empty until fetchAskConfig succeeds; sendOperationMessage attaches whichever list matches
     * the input type.
     */
    var communityPresetQuestion: List<PresetQuestion> = emptyList()
    var managementPresetQuestion: List<PresetQuestion> = emptyList()

    // 整个回答流程进行中
    private var answerJob: Job? = null

    /**
     * Records from the DAO are mapped in their returned order, and a DEFAULT message is inserted
     * at index 0. lastMessageId is only logged here.
     */
    init {
        viewModelScope.launch {
            val lastMessageId = KVUtils.getString("ai_chat_last_receive_id", "")
            LogUtils.dTag("ai_chat", "lastMessageId = $lastMessageId")
            val records = chatDao.getAllRecord()
            val defaultMsg = AiChatMessageUiModel(
                type = AiChatMessageType.DEFAULT,
                chatEntity = AiChatEntity.createEmptyMessage()
            )
            _aiChatState.update { currentState ->
                currentState.copy(
                    chatMessageList = records.map { it.toUiModel() }.toMutableList().apply { add(0, defaultMsg) }
                )
            }
            _scrollToTopSignalEffect.update { System.currentTimeMillis() }
        }
        // Starts at once, without waiting for the database load above.
        fetchAskConfig()
    }

    /**
     * Requests two config keys, and each success result goes to its own preset setter.
     */
    fun fetchAskConfig() {
        // 获取预设问题
        apiService.getConfigByKey("AI_PLAY_TO_EARN_COMMUNITY").asResult(viewModelScope)
            .collect {
                onSuccess { result ->
                    setCommunityPresetFromConfig(result)
                }
            }

        apiService.getConfigByKey("AI_COMMUNITY_MANAGEMENT").asResult(viewModelScope)
            .collect {
                onSuccess { result ->
                    setManagementPresetFromConfig(result)
                }
            }

    }

    /**
     * Returns without doing anything while an answer is in progress; otherwise the body carries
     * one text part with scene "RAG".
     */
    fun sendRagMessage(content: String) {
        if (checkState()) {
            return
        }

        val sendBodyEntity = AiChatSendBody(
            sessionId, listOf(AiChatSendBody.Content(content, "text")),
            "RAG"
        )
        val userMessage = AiChatEntity.createSendTextMessage(content).toUiModel()
        addSendMessage(userMessage)
        // The question's id goes in as askMessageId and is passed to createEmptyMessage for the
        // answer row.
        sendAiChat(sendBodyEntity, userMessage.chatEntity.messageId)
    }

    /**
     * Makes no request and leaves the answering flag untouched; it only puts an operation card at
     * the top of the list.
     */
    fun sendOperationMessage(fixedInput: FixedInput) {
        if (checkState()) {
            return
        }
        // TYPE_1 takes the community presets and TYPE_2 the management ones; any other input gets
        // an empty list.
        val presetQuestion = when (fixedInput) {
            FixedInput.TYPE_1 -> communityPresetQuestion
            FixedInput.TYPE_2 -> managementPresetQuestion
            else -> emptyList()
        }
        val chatMessage = AiChatEntity.createOperationMessage(
            ChatOperationBean(
                fixedInput.content,
                fixedInput.icon,
                presetQuestion
            )
        ).toUiModel(AiChatMessageType.OPERATION)
        _aiChatState.update { currentState ->
            val newList = currentState.chatMessageList.toMutableList()
            newList.add(0, chatMessage)
            currentState.copy(
                chatMessageList = newList
            )
        }
        _scrollToTopSignalEffect.update { System.currentTimeMillis() }
    }

    fun sendGenTextMessage(imageList: List<String>, type: String, style: String, content: String) {
        if (checkState()) {
            return
        }
        // Images come before the text, so two images give [image, image, text].
        val msgContent = imageList.map { AiChatSendBody.Content(it, "image") }.toMutableList()
        msgContent.add(AiChatSendBody.Content(content, "text"))
        val sendBodyEntity = AiChatSendBody(
            sessionId, msgContent,
            "GEN_TXT", AiChatSendBody.Parameters(type, style)
        )
        val userMessage = AiChatEntity.createImageMessage(imageList, content).toUiModel()
        addSendMessage(userMessage)
        sendAiChat(sendBodyEntity, userMessage.chatEntity.messageId)
    }

    /**
     * The body has the prompt text plus style and size as named parameters.
     */
    fun sendGenImgMessage(style: String, size: String, content: String) {
        if (checkState()) {
            return
        }
        val sendBodyEntity = AiChatSendBody(
            sessionId, listOf(AiChatSendBody.Content(content, "text")),
            "GEN_IMG", AiChatSendBody.Parameters(style = style, size = size)
        )
        val userMessage = AiChatEntity.createSendTextMessage(content).toUiModel()
        addSendMessage(userMessage)
        sendAiChat(sendBodyEntity, userMessage.chatEntity.messageId)
    }

    /**
     * The body has no content parts; the user's text is shown and stored only locally.
     */
    fun sendFuncMessage(content: String, functionCode: String) {
        if (checkState()) {
            return
        }
        val sendBodyEntity = AiChatSendBody(
            sessionId,
            scene = "FUNCTION", functionCode = functionCode
        )
        val userMessage = AiChatEntity.createSendTextMessage(content).toUiModel()
        addSendMessage(userMessage)
        sendAiChat(sendBodyEntity, userMessage.chatEntity.messageId)
    }

    /**
     * Cancelling runs the flow's onCompletion with a cancellation throwable, which resets the
     * waiting row and reaches onSendAiChatCompletion.
     */
    fun cancelAnswer() {
        answerJob?.cancel()
    }

    /**
     * Marks the matching row WAITING and re-sends the body stored with that entity. The answer is
     * then written into that same message id.
     */
    fun reloadAnswer(entity: AiChatEntity) {
        if (checkState()) {
            return
        }
        _aiChatState.update { currentState ->
            val newList = currentState.chatMessageList.map {
                if (it.chatEntity.messageId == entity.messageId) {
                    it.copy(AiChatMessageType.WAITING, it.chatEntity, false)
                } else it
            }
            currentState.copy(
                chatMessageList = newList
            )
        }
        // Throws NullPointerException if the stored JSON yields null.
        val body = GsonUtils.fromJson(entity.sendBody, AiChatSendBody::class.java)!!
        sendAiChat(body, reloadMessageId = entity.messageId)
    }

    /**
     * Exactly one of askMessageId or reloadMessageId is set by the callers. The answer goes to the
     * reload id when given, else to the id of the new empty message.
     */
    private fun sendAiChat(
        body: AiChatSendBody,
        askMessageId: String? = null,
        reloadMessageId: String? = null,
    ) {
        // 回答消息的初始空内容
        val initialEmptyMessage = AiChatEntity.createEmptyMessage(askMessageId ?: "").toUiModel(false)
        val messageId = reloadMessageId ?: initialEmptyMessage.chatEntity.messageId
        // Holds the latest merged JSON. It is written before sampling, because sample can leave
        // the last merged value unsent when the stream ends, and the completion step needs the
        // full answer.
        val finalJSONObject = Ref.ObjectRef<JSONObject?>()
        // Each send replaces answerJob, and cancelAnswer() cancels it. The request is made inside
        // the flow, so onCompletion also runs on a cancel or a failure before the response: the
        // partial answer is saved and answering is reset, and catch shows the failure.
        answerJob = viewModelScope.launch {
            flow {
                // The request runs inside the flow, so it executes on the IO dispatcher set below
                // and can be cancelled through answerJob.
                val response = apiService.sendAiChatV2(body = body)
                // Runs only after a response arrives; on a failed request onCompletion makes the
                // same call for a reload.
                updateAiChatStateAfterSend(reloadMessageId, initialEmptyMessage)
                emitAll(response.toSseFlow())
            }
                .toSseJsonFlowManual()
                // 合并每次返回的数据
                .runningReduce { previous, current -> mergeSendAiChatResponses(body, previous, current) }
                .onEach { json ->
                    storeFinalJson(finalJSONObject, json)
                }
                .sample(50.milliseconds) // 只允许每50ms更新一次
                .onEach {
                    // Reads the shared reference rather than the sampled value, so the newest
                    // merge is written. For example, ten events within one 50 ms window give a
                    // single UI update.
                    updateAiChatMessageJson(messageId, finalJSONObject)
                    _scrollToTopSignalEffect.update { System.currentTimeMillis() }
                }
                .onCompletion { throwable ->
                    // Without a response the waiting row is still there: it goes as the response would take it.
                    if (reloadMessageId != null) updateAiChatStateAfterSend(reloadMessageId, initialEmptyMessage) else removeLoadingMessage()
                    // throwable is null on a normal end, otherwise the failure or cancellation
                    // that stopped the stream.
                    onSendAiChatCompletion(
                        initialEmptyMessage,
                        reloadMessageId,
                        messageId,
                        body,
                        finalJSONObject,
                        throwable
                    )
                }
                .catch {
                    // Sits after onCompletion, so completion handling has already run before the
                    // error is logged and the toast asks the user to delete the record and retry.
                    logSendAiChatError(it)
                    singleToast("记录已过期或有错误，请删除后重试")
                }
                .flowOn(Dispatchers.IO) // 确保在IO线程执行所有操作
                .collect()
        }

    }

    /**
     * Data lines are joined with no separator until a blank line ends the event. For example,
     * "data: a", "data: b", "" emits "ab". Data still pending when the stream ends without a blank
     * line is not emitted.
     */
    private fun ResponseBody.toSseFlow(): Flow<String> = flow {
        val reader = BufferedReader(charStream(), 8192)
        try {
            val dataBuilder = StringBuilder()
            while (true) {
                val line = reader.readLine() ?: break // 逐行读取
                when {
                    line.startsWith("data:") -> {
                        // 提取数据内容
                        val data = line.substringAfter("data:").trim()
                        dataBuilder.append(data)
                    }

                    line.isEmpty() -> { // 空行表示事件结束
                        if (dataBuilder.isNotEmpty()) {
                            emit(dataBuilder.toString().trim())
                            dataBuilder.clear()
                        }
                    }
                    // 忽略其他SSE字段（event、id等）
                }
            }
        } finally {
            // Runs on normal end, on a read error and when the collector is cancelled.
            reader.close()
        }
    }

    /**
     * Entries whose uniqueId equals the new media's uri string are reused, keeping any remoteImage
     * already obtained; the rest start unuploaded. An upload round then starts for whatever is
     * still missing.
     */
    fun onImagesUpdated(newMedias: List<LocalMedia>) {
        val currentMap = _selectedMedias.value.associateBy { it.uniqueId }
        val updatedList = newMedias.map {
            currentMap[it.uri.toString()] ?: UploadableMedia(localMedia = it)
        }
        _selectedMedias.update { updatedList.toMutableList() }
        viewModelScope.launch(Dispatchers.IO) {
            ensureAllImagesUploaded()
        }
    }

    /**
     * An upload already running for the removed media is not cancelled here.
     */
    fun removeMediaById(uniqueId: String) {
        _selectedMedias.update { selectedMedias ->
            selectedMedias.filter { it.uniqueId != uniqueId }
        }
    }



    /**
     * The single upload round that concurrent callers share; it is replaced once it is no longer
     * active.
     */
    private var activeUploadTask: Deferred<List<UploadFileRetBean>?>? = null

    /**
     * Returns the remote results at once if nothing is pending. Otherwise it starts one upload per
     * pending media; for example, three medias with one already uploaded start two jobs.
     */
    private suspend fun uploadImageLogic(): List<UploadFileRetBean>? {
        val allMedias = _selectedMedias.value
        val mediasToUpload = allMedias.filter { it.remoteImage == null }

        if (mediasToUpload.isEmpty()) {
            return allMedias.mapNotNull { it.remoteImage }
        }

        val uploadJobs = mediasToUpload.map { media ->
            viewModelScope.async {
                uploadImage(viewModelScope, media)
            }
        }

        // awaitAll throws as soon as any upload job fails.
        uploadJobs.awaitAll()

        // Reads the list again because the snapshot taken above holds the old entries. It returns
        // null if any media still lacks a remote result.
        val finalMedias = _selectedMedias.value
        if (finalMedias.any { it.remoteImage == null }) {
            return null
        }
        return finalMedias.mapNotNull { it.remoteImage }
    }

    /**
     * The lock covers only choosing or creating the Deferred, and the await happens outside it. A
     * second call during a round gets the same result, while a call after it starts a new round
     * that returns at once if all images are uploaded.
     */
    private suspend fun ensureAllImagesUploaded(): List<UploadFileRetBean>? {
        val jobToAwait = uploadMutex.withLock {
            val activeJob = activeUploadTask

            if (activeJob?.isActive == true) {
                activeJob
            } else {

                viewModelScope.async {
                    uploadImageLogic()
                }.also {
                    activeUploadTask = it
                }
            }
        }

        return jobToAwait.await()
    }

    /**
     * Does nothing when the id is absent; a null result clears that media's remote image.
     */
    internal fun updateImage(uniqueId: String, uploadImgData: UploadFileRetBean?) {
        val index = _selectedMedias.value.indexOfFirst { it.uniqueId == uniqueId }
        if (index != -1) {
            _selectedMedias.update { currentList ->
                val newList = currentList.toMutableList()
                newList[index] = newList[index].copy(remoteImage = uploadImgData)
                newList
            }
        }
    }

    /**
     * Drops operation cards and puts the waiting row above the question. For example, [default]
     * becomes [waiting, question, default]. The answering flag is set here, and the database
     * insert runs asynchronously.
     */
    private fun addSendMessage(message: AiChatMessageUiModel) {
        val emptyMsg = AiChatEntity.createEmptyMessage().toUiModel(AiChatMessageType.WAITING)
        _aiChatState.update { currentState ->
            val newList = currentState.chatMessageList.filter {
                it.type != AiChatMessageType.OPERATION
            }
            currentState.copy(
                answering = true,
                chatMessageList = listOf(emptyMsg, message) + newList
            )
        }
        _scrollToTopSignalEffect.update { System.currentTimeMillis() }
        viewModelScope.launch {
            // 发送的问题插入数据库
            chatDao.insertMessage(message.chatEntity)
        }
    }

    // 移除等待中的消息
    internal fun removeLoadingMessage() {
        // Removes every WAITING row, not only the one belonging to the current send.
        _aiChatState.update { currentState ->
            val newList = currentState.chatMessageList.filter {
                it.type != AiChatMessageType.WAITING
            }
            currentState.copy(
                chatMessageList = newList
            )
        }
    }

    /**
     * Returns true, after showing a toast, when the caller must stop because an answer is still in
     * progress.
     */
    private fun checkState(): Boolean {
        if (_aiChatState.value.answering) {
            singleToast("上一条消息回答处理中，请稍等")
            return true
        }
        return false
    }

    internal fun saveLastMessageId() {
        // Uses its own MainScope because it runs from onCleared, when viewModelScope is being
        // cancelled. It writes the key that init reads.
        MainScope().launch(Dispatchers.IO) {
            chatDao.queryLastReceive()?.let {
                KVUtils.putString(
                    "ai_chat_last_receive_id",
                    it.messageId
                )
            }
        }
    }

    /**
     * Starts the save before super.onCleared().
     */
    override fun onCleared() {
        saveLastMessageId()
        super.onCleared()
    }
}
