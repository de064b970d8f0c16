/*
 * Runs the screen where a user writes and publishes a post, service or activity. It reads a
 * publish type and a PublishParam from the launching intent and seeds the view model's
 * publishState from them. It then mounts PublishScreen with a remembered PublishActions bundle
 * whose lambdas either update publishState directly or open dialogs, the gallery and other
 * screens. Screens opened for a result return through onActivityResult under request codes 153
 * (position) and 136 (mention). startObserve reacts to view model flows: AI-writing failures, the
 * purchase flow for more AI uses, and what to do after publishing. initContentView reads
 * publishParam, so it needs initData to have run first.
 */
package me.torvarex.app.ui.publish

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.blankj.utilcode.util.GsonUtils
import com.hjq.permissions.permission.PermissionLists
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import me.torvarex.app.api.ApiService
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.common.ext.finishWithoutAnimation
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.observe
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.launcher.GalleryType
import me.torvarex.app.navigation.Navigators
import me.torvarex.app.navigation.PublishNav
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.navigation.param.PublishParam
import me.torvarex.app.network.entity.PublishRewardBean
import me.torvarex.app.ui.address.PoiActivity
import me.torvarex.app.ui.dialog.AiToneDialog
import me.torvarex.app.ui.dialog.BuyAiCreateCountDialog
import me.torvarex.app.ui.dialog.CommonConfirmDialog
import me.torvarex.app.ui.dialog.LinkSocietyDialog
import me.torvarex.app.ui.dialog.PublishActivityPeopleSettingDialog
import me.torvarex.app.ui.dialog.PublishDateTimePickDialog
import me.torvarex.app.ui.dialog.PublishPriceInputDialog
import me.torvarex.app.ui.dialog.PublishServerTypesDialog
import me.torvarex.app.ui.dialog.PublishSuccessDialog
import me.torvarex.app.ui.dialog.PublishVisibleScopeDialog
import me.torvarex.app.utils.KVUtils
import me.torvarex.app.utils.PermissionHelper
import me.torvarex.app.utils.UrlBuilder
import javax.inject.Inject

/**
 * Hilt-injected activity whose state lives in PublishViewModel; the activity only translates UI
 * callbacks and screen results into updates of that state.
 */
@AndroidEntryPoint
class PublishActivity : Hilt_PublishActivity<PublishViewModel>() {

    /**
     * Used only to build PublishServerTypesDialog, which takes the service in its constructor.
     */
    @Inject
    lateinit var apiService: ApiService
    /**
     * Scoped to this activity by viewModels(), so publishState outlives recreation while the
     * activity stays in the back stack.
     */
    override val mViewModel: PublishViewModel by viewModels()

    /**
     * Null means the intent carried no "publishParam" extra; initData then closes the screen, and
     * later code reaches it only through safe calls.
     */
    private var publishParam: PublishParam? = null

    /**
     * A missing extra is treated as PublishType.GENERAL both when seeding state and when deciding
     * what happens after publishing.
     */
    private var publishType: PublishType? = null

    override fun initData(savedInstanceState: Bundle?) {
        // From API 33 the typed getParcelableExtra overload is used; older releases fall back to
        // the deprecated untyped one, which gives the same result.
        publishType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("publish_type", PublishType::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<PublishType?>("publish_type")
        }

        publishParam = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("publishParam", PublishParam::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<PublishParam?>("publishParam")
        }
        // finish() does not return from initData, so the remaining steps still run, but each reads
        // publishParam through safe calls and does nothing when it is null.
        if (publishParam == null) {
            finish()
        }
        // showImageUrl is a comma-separated list of local paths. Empty segments are dropped and
        // paths for which createFromLocalFile returns null are skipped, so "a.jpg,,b.jpg" yields
        // at most two media.
        publishParam?.showImageUrl?.let {
            val localMedias = it.split(",").filter { it.isNotEmpty() }.mapNotNull {
                LocalMedia.createFromLocalFile(it)
            }
            mViewModel.onImagesUpdated(localMedias)
        }

        // Seeds the whole state in one update. fromH5 is true only for a non-blank landID, content
        // and aiCreateContent both start from showContent, and goods are preset only when spuName
        // is non-null, flagged fromWeb.
        mViewModel.publishState.update {
            it.copy(
                publishType = publishType ?: PublishType.GENERAL,
                fromH5 = publishParam?.landID?.isNotBlank() == true,
                content = TextFieldValue(publishParam?.showContent ?: ""),
                aiCreateContent = publishParam?.showContent ?: "",
                selectedGoods = publishParam?.spuName?.let {
                    SelectedGoodsBean(
                        publishParam?.spuName,
                        publishParam?.spuType,
                        publishParam?.spuCode,
                        fromWeb = true
                    )
                },
                jointShareOrder = publishParam?.jointShareOrder
            )
        }

        // The branch tests landID for null, not blank. An empty landID therefore still fetches
        // society details even though fromH5 is false; only a null one loads the user's location
        // and merchant info instead.
        publishParam?.let {
            if (it.landID != null) {
                mViewModel.fetchSocietyDetail(it.landID)
            } else {
                mViewModel.getUserCurrentLocation()
                mViewModel.fetchCurrentUserMerchantInfo()
            }
        }
        // The base implementation runs only after publishState has been seeded.
        super.initData(savedInstanceState)
    }

    override fun initContentView() {
        setContent {
            // collectAsStateWithLifecycle stops collecting while the activity is below STARTED and
            // resumes with the latest value.
            val publishState by mViewModel.publishState.collectAsStateWithLifecycle()

            // Built once per view model, so recompositions reuse the same lambdas instead of
            // recreating every callback.
            val publishActions = rememberPublishActions(mViewModel)

            PublishScreen(state = publishState, actions = publishActions)
        }
        // With no preset images the gallery opens automatically 300 ms after the content is set;
        // with preset images the user starts on the editor.
        if (publishParam?.showImageUrl == null) {
            launch {
                delay(300)
                chooseMediaFromGallery()
            }
        }
    }

    /**
     * Builds every callback PublishScreen can fire. Most read publishState.value as the dialog's
     * starting value and write the dialog's result back with update.
     */
    @Composable
    private fun rememberPublishActions(viewModel: PublishViewModel): PublishActions {
        return remember(viewModel) {
            PublishActions(
                choosePosition = {
                    PermissionHelper.requestRuntimePermission(
                        this,
                        PermissionLists.getAccessFineLocationPermission()
                    ) {
                        // Request code 153 is matched in onActivityResult; the current position is
                        // passed as JSON so the picker can show the existing choice.
                        NavTask(PublishNav::class.java)
                            .context(this@PublishActivity)
                            .forResult(153)
                            .create()
                            .poi(GsonUtils.toJson(viewModel.publishState.value.position))
                    }
                },
                onMediaPreview = { chooseMediaFromGallery(true, it) },
                chooseMedia = { chooseMediaFromGallery() },
                delMedia = viewModel::removeMediaById,
                onTitleChanged = {
                    // 最多允许输入24个字
                    if (it.length <= 24) {
                        // Input longer than 24 characters is rejected whole with a toast, so the
                        // title keeps its last valid value rather than being truncated.
                        viewModel.publishState.update { data -> data.copy(title = it) }
                    } else {
                        singleToast("最多输入24个字")
                    }
                },
                onContentChanged = {
                    if (it.text.endsWith("\n\n\n")) {
                        // 超过3个换行不允许继续了
                    } else {
                        // Any edit whose text ends in three newlines is dropped, so the text can
                        // end in at most two consecutive line breaks.
                        viewModel.onTextFieldValueChange(it)
                    }
                },
                onAtUser = {
                    NavTask(PublishNav::class.java)
                        .context(this)
                        .forResult(136)
                        .create()
                        .at()
                },
                onAiCreate = { viewModel.getAiContentV2() },
                clearPosition = {
                    viewModel.publishState.update {
                        // Removing the position does not touch the linked society or goods.
                        it.copy(
                            position = null,
                        )
                    }
                },
                chooseServer = {
                    PublishServerTypesDialog(this, apiService) { typeText, typeValue ->
                        viewModel.publishState.update {
                            // Stores the dialog's display text together with its value as one
                            // pair.
                            it.copy(
                                selectedServer = typeText to typeValue
                            )
                        }

                    }.showPopupWindow()
                },
                inputServerPrice = {
                    PublishPriceInputDialog(this, viewModel.publishState.value.serverPrice) {
                        // The dialog opens with the current price and its result replaces it
                        // unchanged.
                        viewModel.publishState.update { data -> data.copy(serverPrice = it) }
                    }.showPopupWindow()
                },
                onVisibleScopeChanged = {
                    PublishVisibleScopeDialog(
                        this,
                        currentScope = viewModel.publishState.value.visibleScope
                    ) {
                        // The dialog receives the current scope so it can show it as selected.
                        viewModel.publishState.update { data -> data.copy(visibleScope = it) }
                    }.showPopupWindow()
                }
                ,
                chooseActivityTime = {
                    chooseActivityTime { date ->
                        viewModel.publishState.update {
                            // The picker's pair is read as first = start time and second = end
                            // time.
                            it.copy(
                                activityStartTime = date.first,
                                activityEndTime = date.second,
                            )
                        }
                    }
                },
                linkSociety = {
                    LinkSocietyDialog(
                        this,
                        viewModel.publishState.value.selectedSociety,
                        viewModel.publishState.value.fromH5.not()
                    ) { land, goodsBean ->
                        viewModel.publishState.update {
                            // Linking a society keeps the previously chosen goods when the dialog
                            // returns no goods; the last argument lets the user change the society
                            // only when the screen was not opened with a landID.
                            it.copy(
                                selectedGoods = goodsBean ?: it.selectedGoods,
                                selectedSociety = land
                            )
                        }
                    }.showPopupWindow()
                },
                clearSociety = {
                    viewModel.publishState.update { it.copy(selectedGoods = null, selectedSociety = null) }
                },
                clearShop = {
                    viewModel.publishState.update { it.copy(selectedGoods = null) }
                },
                onLinkShop = {
                    LinkSocietyDialog(
                        this,
                        viewModel.publishState.value.selectedSociety,
                        viewModel.publishState.value.fromH5.not()
                    ) { land, goodsBean ->
                        viewModel.publishState.update {
                            // Unlike linkSociety, goods are replaced, possibly by null, when the
                            // society changed or goods were returned. The old goods survive only
                            // when the same society comes back with null goods, for example land A
                            // to A with null keeps them, A to B with null clears them.
                            it.copy(
                                selectedGoods = if (it.selectedSociety != land || goodsBean != null) {
                                    // May be null, which clears the goods when the society
                                    // changed.
                                    goodsBean
                                } else it.selectedGoods,
                                selectedSociety = land
                            )
                        }
                    }.showPopupWindow()
                },
                choosePeopleCount = {

                    val initialState = viewModel.publishState.value
                    showPeopleCountSetting(
                        unlimited = initialState.isLimit == 1,
                        activityPeopleCount = initialState.activityPeopleLimit?.toInt() ?: 0
                    ) { limit, custom ->
                        viewModel.publishState.update { it.copy(
                            activityPeopleLimit = custom.toIntOrNull(),
                            isLimit = if (limit) 1 else 0
                        ) }
                    }
                },
                onMotionClick = { model ->
                    viewModel.publishState.update {
                        // Choosing a motion immediately requests a new AI draft with that motion.
                        it.copy(
                            selectedMotion = model
                        )
                    }
                    viewModel.getAiContentV2()
                },

                onToneClick = { model ->
                    AiToneDialog(
                        this,
                        model
                    ) { tone ->
                        viewModel.publishState.update { it.copy(selectedTone = tone) }
                        // The tone is stored before regenerating so getAiContentV2 reads the new
                        // tone from state.
                        viewModel.getAiContentV2()
                    }
                        .showPopupWindow()
                },

                onAiChargeClick = {
                    viewModel.buyAiCreatePre()
                },
                onAiCreateClose = {
                    viewModel.publishState.update {
                        // Clearing aiCreateContent as well means a later "add" does not reinsert
                        // the discarded draft.
                        it.copy(
                            showAiContent = false,
                            aiCreateContent = ""
                        )
                    }
                },
                onAiCreateAddContent = {
                    viewModel.publishState.update {
                        // With no AI text the editor content stays as it is. Otherwise the AI text
                        // replaces the editor text (copy keeps the other TextFieldValue fields)
                        // and is remembered in lastAddAiCreateContent.
                        val aiCreateTextFieldValue =
                            if (it.aiCreateContent.isNotEmpty().not()) it.content
                            else {
                                // Set inside the update lambda, before the new state is published.
                                viewModel.lastAddAiCreateContent = it.aiCreateContent
                                it.content.copy(text = it.aiCreateContent)
                            }
                        // The AI panel closes whether or not any text was added.
                        it.copy(
                            showAiContent = false,
                            content = aiCreateTextFieldValue
                        )
                    }
                },
                onPublishContent = {
                    viewModel.publishContent()
                },
                onRatingChanged = { thirdParty ->
                    viewModel.publishState.update {
                        // Without a joint share order this stays null, and productRating is only set
                        // on an existing order.
                        it.copy(
                            jointShareOrder = it.jointShareOrder?.copy(
                                productRating = thirdParty
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * 从相册选择图片和视频
     *
     * @param isPreview 是否为预览模式
     * @param index 选择的媒体索引位置
     */
    private fun chooseMediaFromGallery(isPreview: Boolean = false, index: Int = 0) {
        // 获取当前已选择的媒体文件列表
        val selectedMedias = mViewModel.publishState.value.selectedMedias

        // 过滤掉 showImageUrl 对应的媒体文件
        val showPaths = publishParam?.showImageUrl?.split(",")?.filter { it.isNotEmpty() }.orEmpty()
        // The preset images from showImageUrl are kept out of the gallery's selection, so the user
        // can only reselect or remove media they picked themselves.
        val filteredMedias =
            selectedMedias.filter { it.localMedia.availablePath !in showPaths }.map { it.localMedia }

        // 创建媒体选择器
        Gallery.create(this).needCompress(true)
            .type(GalleryType.Both) // 支持图片和视频
            .maxSelection(
                if (publishParam?.showImageUrl != null) {
                    // The cap is 9 however many preset images there are, because the preset images
                    // are added back outside the gallery.
                    9 // 已有展示图片时最多再选9个
                } else {
                    MAX_MEDIAS // 最多选择10个媒体文件
                }
            ).selectedList(filteredMedias) // 设置已选择的媒体列表
            .preview(isPreview, index) // 设置预览模式和初始索引
            .forResult(
                {
                    // Cancel callback: if the user had picked nothing and there are no preset
                    // images, the editor has nothing to show and is closed.
                    if (filteredMedias.isEmpty()) {
                        if (publishParam?.showImageUrl == null) {
                            // The 200 ms delay on the main looper lets the gallery close before
                            // this activity finishes without an animation.
                            Handler(mainLooper).postDelayed({
                                finishWithoutAnimation()
                            }, 200)
                        }
                    }
                }
            ) { newMedias ->
                // 创建可变列表以添加要保留的媒体文件
                val mediasToKeep = newMedias.toMutableList()

                // 查找与 showImageUrl 匹配的媒体文件并添加到列表开头
                mediasToKeep.addAll(0, selectedMedias.filter { it.localMedia.availablePath in showPaths }.map { it.localMedia })

                // 更新ViewModel中的图片列表
                mViewModel.onImagesUpdated(mediasToKeep)
            }
    }

    /**
     * Every way of closing the screen, including the early finish in initData and those after
     * publishing, first cancels a running AI generation.
     */
    override fun finish() {
        mViewModel.cancelAiCreate()
        super.finish()
    }

    override fun startObserve() {
        super.startObserve()
        // Each failure event shows a dialog whose confirm button retries the same generation call.
        mViewModel.showAiCreateFailedDialog.observe(this) {
            CommonConfirmDialog(
                this,
                confirmText = "重试",
                title = "AI帮写失败，请再试一次",
                enableCancel = true,
                confirmClick = {
                    mViewModel.getAiContentV2()
                }
            ).showPopupWindow()
        }

        // Drives the purchase of extra AI-writing uses; one branch feeds LowBalance back into this
        // same flow.
        mViewModel.buyAiCreateCountStateFlow.observe(this) { state ->
            when (state) {
                is BuyAiCreateCountState.ShowDialog -> {
                    BuyAiCreateCountDialog(this, state.lde, state.goodsInfo) {
                        // lde is compared with the price, and a null price counts as 0. For
                        // example, lde 5 against price 10 emits LowBalance instead of buying, and
                        // this observer then shows the recharge dialog.
                        if (state.lde < (state.goodsInfo.price ?: 0)) {
                            mViewModel.buyAiCreateCountStateFlow.tryEmit(BuyAiCreateCountState.LowBalance)
                        } else {
                            mViewModel.buyAiCreate(state.goodsInfo)
                        }
                    }.showPopupWindow()
                }

                is BuyAiCreateCountState.Success -> {
                    // 更新次数;
                    mViewModel.publishState.update { it.copy(aiCreateCount = it.aiCreateCount + 1) }
                }

                // Offers a recharge page in a transparent web screen; this screen stays open
                // underneath.
                BuyAiCreateCountState.LowBalance -> {
                    CommonConfirmDialog(
                        this,
                        content = "您的领钻余额不足，请充值后\n再次购买",
                        confirmText = "充值领钻",
                        enableCancel = true,
                        confirmClick = {
                            NavTask(WebNav::class.java)
                                .context(this)
                                .create()
                                .transparentWeb(
                                    UrlBuilder.dynamic()
                                        .path("/subPackages/ld-customer-ec/pages/dynamicRecharge/index")
                                        .build()
                                )
                        }
                    ).showPopupWindow()
                }

                is BuyAiCreateCountState.Error -> {
                    // The error text from the state is shown as is.
                    singleToast(state.message)
                }
            }
        }

        // Code 2 closes the screen. Any other code is treated as a successful publish, and its obj
        // is read as a PublishRewardBean; if it is not one, all three values are null.
        mViewModel.msgEvent.observe(this) {
            if (it.code == 2) {
                finish()
            } else {
                val rewardList = (it.obj as? PublishRewardBean)?.rewardList
                val code = (it.obj as? PublishRewardBean)?.contentCode
                val type = (it.obj as? PublishRewardBean)?.type
                // GENERAL posts a one-shot reward event and closes at once; other types show a
                // success dialog first.
                if ((publishType ?: PublishType.GENERAL) == PublishType.GENERAL) {
                    AppBus.postOneShot(
                        RewardEvent(
                            rewardList = rewardList,
                            type = type,
                            code = code
                        )
                    )
                    finish()
                } else {
                    // The dialog's first callback opens the content detail page, the second only
                    // closes; both end by finishing.
                    PublishSuccessDialog(
                        this,
                        when (publishType) {
                            // Every type other than ACTIVITY is labelled as a service.
                            PublishType.ACTIVITY -> "活动"
                            else -> "服务"
                        },
                        {
                            // A missing user gives an empty postUserkey rather than omitting the
                            // parameter.
                            val map = mapOf(
                                "postUserkey" to (KVUtils.getUserInfo()?.userKey ?: ""),
                                "pageType" to type,
                                "code" to code
                            )
                            // Opens the web detail page for the new content, then closes this
                            // editor.
                            NavTask(WebNav::class.java)
                                .context(this)
                                .create()
                                .web(
                                    UrlBuilder.dynamic()
                                        .path("/subPackages/ld-customer-content/pages/contentDetail/indexV2")
                                        .addParams(map)
                                        .build()
                                )
                            finish()
                        },
                        {
                            // Closing without viewing still finishes the screen.
                            finish()
                        }
                    ).showPopupWindow()

                }
            }
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, leave the state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                153 -> {
                    data?.let {
                        // The picker returns its choice as JSON under "poiInfo", which is
                        // deserialized and stored as the new position.
                        val poiInfo = GsonUtils.fromJson(
                            data.getStringExtra("poiInfo"),
                            PoiActivity.SelectedPoiInfo::class.java
                        )
                        mViewModel.publishState.update { it.copy(position = poiInfo) }
                    }
                }

                136 -> {
                    data?.let {
                        // Missing extras become empty strings before being passed to addMention.
                        val userKey = data.getStringExtra("userKey") ?: ""
                        val nickName = data.getStringExtra("nickName") ?: ""
                        mViewModel.addMention(userKey, nickName)
                    }
                }
            }
        }
    }

    /**
     * 选择活动时间
     * @param chooseResult 选择结果
     */
    private fun chooseActivityTime(chooseResult: (Pair<Long, Long>) -> Unit = {}) {
        // The picker's pair is handed straight to the caller's callback.
        PublishDateTimePickDialog(this, chooseResult).showPopupWindow()
    }

    /**
     * 显示人数设置对话框
     * @param unlimited 初始是否不限人数
     * @param activityPeopleCount 活动人数
     * @param onResult 设置结果回调
     */
    private fun showPeopleCountSetting(
        unlimited: Boolean,
        activityPeopleCount: Int,
        onResult: (isLimited: Boolean, count: String) -> Unit,
    ) {
        // A count of 0 or less is shown as an empty field, and toIntOrNull in the caller turns an
        // empty or non-numeric result back into a null limit.
        PublishActivityPeopleSettingDialog(
            this,
            unlimited,
            if (activityPeopleCount > 0) activityPeopleCount.toString() else "",
            onResult
        ).showPopupWindow()
    }
}
