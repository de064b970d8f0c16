/*
 * Renders the AI chat screen and turns a chat answer into a draft for the publish page.
 * AiChatScreen collects state from AiChatViewModel and draws the message list, the quick-action
 * row and the text input. User actions are passed back to the view model as send, cancel or
 * image-update calls. The view model's scroll signal and the back-to-bottom arrow both go through
 * scrollToFirst. publishAnswer runs on its own: it downloads the answer's images into cache files,
 * then opens the publish page with those paths, the content and the latest known location.
 */
package me.torvarex.app.ui.chat

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.toBitmap
import com.blankj.utilcode.util.ImageUtils
import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.valnorix.compose.markdown.style.ImageTheme
import com.valnorix.compose.markdown.style.MarkdownTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.ObserveEventCore
import me.torvarex.app.bus.events.RewardEvent
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.location.LocationManager
import me.torvarex.app.navigation.PublishNav
import me.torvarex.app.navigation.param.PublishParam
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.chat.components.AiChatInput
import me.torvarex.app.ui.chat.components.AiChatTitleBar
import me.torvarex.app.ui.chat.components.FixedInput
import me.torvarex.app.ui.chat.components.FixedInputRow
import me.torvarex.app.ui.common.components.LazyLoadMore
import me.torvarex.app.ui.common.components.LoadingMore
import me.torvarex.app.ui.dialog.AiPrinterDialog
import me.torvarex.app.ui.dialog.AiWriteDialog
import me.torvarex.app.utils.CacheUtils
import me.torvarex.app.utils.PublishSuccessHelper

/**
 * Hosts the whole chat UI. State flows in from the view model's flows, which are collected only
 * while the lifecycle is at least STARTED. Every user action goes back out as a view model call;
 * the composable keeps no chat data of its own.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AiChatScreen(
    helper: PublishSuccessHelper? = null,
    model: AiChatViewModel = hiltViewModel()
) {
    val aiChatState by model.aiChatState.collectAsStateWithLifecycle()
    val scrollToTopSignal by model.scrollToTopSignalEffect.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val isImeVisible = WindowInsets.isImeVisible
    val context = LocalContext.current

    // This is true once the list holds more than one message: a size of 1 gives false and a size
    // of 2 gives true. The value is passed to every ChatMessageItem.
    val hasUserMessages by remember { derivedStateOf { aiChatState.chatMessageList.size > 1 } }
    // The list is laid out in reverse, so index 0 is the newest message at the bottom. Any scroll
    // toward older messages makes the first visible index greater than 0 and shows the arrow.
    val showBackToBottom by remember {
        derivedStateOf {
            listState.firstVisibleItemIndex > 0
        }
    }
    val defaultTextStyle = LocalTextStyle.current.copy(
        color = Color.Black,
        fontSize = 16.sp,
        fontFamily = FontFamily.Default
    )
    val markdownTheme = MarkdownTheme(
        defaultTextStyle = defaultTextStyle,
        linkTextStyles = TextLinkStyles(
            style = SpanStyle(
                color = Color.Blue,
                textDecoration = TextDecoration.Underline
            ),
            pressedStyle = SpanStyle(
                color = Color.Blue.copy(alpha = 0.7f),
                textDecoration = TextDecoration.Underline
            )
        ),
        imageTheme = ImageTheme(
            contentScale = ContentScale.Crop,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.padding(vertical = 8.dp)
        )
    )
    // Because remember has no keys here, the config is built from markdownTheme on the first
    // composition and then reused across recompositions.
    val markdownRenderConfig = remember {
        MarkdownRenderConfig.Builder()
            .markdownTheme(markdownTheme)
            .build()
    }
    listState.LazyLoadMore(5, {
    })

    // This waits for one-shot RewardEvent posts while the screen is at least STARTED. When no
    // helper is given, the event is received but nothing is shown.
    ObserveEventCore(RewardEvent::class.java, null, AppBus.EventMode.ONE_SHOT, Lifecycle.State.STARTED) { event ->
        helper?.showSuccessDialog(event)
    }
    // The effect restarts each time the signal value changes. Only a positive value scrolls, so a
    // repeat of the same value does nothing and neither does a value of zero or below.
    LaunchedEffect(scrollToTopSignal) {
        if (scrollToTopSignal > 0L) {
            scrollToFirst(coroutineScope, listState)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
    ) {
        // The back button closes the hosting activity. If no activity is found from the context,
        // the click does nothing.
        AiChatTitleBar(onBackClick = {
            context.findActivity()?.finish()
        })
        Column(Modifier.weight(1f).fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // Tapping anywhere in the list hides the keyboard and forces focus off the input.
                // With reverseLayout, the message list must be ordered newest first, so that item
                // 0 appears at the bottom, next to the input.
                LazyColumn(
                    modifier = Modifier
                        .matchParentSize()
                        .noRippleClick {
                            keyboardController?.hide()
                            focusManager.clearFocus(force = true)
                        },
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 14.dp,
                        top = 12.dp,
                        end = 14.dp,
                        bottom = 20.dp,
                    ),
                    reverseLayout = true,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    val messages = aiChatState.chatMessageList
                    // Lazy list keys must be unique, so two messages with the same messageId in
                    // one list would make the list throw.
                    items(
                        count = messages.size,
                        key = { index -> messages[index].chatEntity.messageId }
                    ) { index ->
                        ChatMessageItem(
                            messages = messages,
                            index = index,
                            model = model,
                            context = context,
                            hasUserMessages = hasUserMessages,
                            markdownRenderConfig = markdownRenderConfig
                        )
                    }
                    // This is emitted after the messages, so in the reversed layout the spinner
                    // sits at the top, at the older end of the chat.
                    if (aiChatState.isLoadingMore) {
                        item {
                            LoadingMore()
                        }
                    }
                }
                // This strip sits over the bottom 37dp of the list and fades from transparent to
                // the same colour as the input panel below. Messages blend into the panel instead
                // of being cut off sharply.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(37.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color(0xFFF0F1F8)
                                )
                            )
                        )
                        .align(Alignment.BottomCenter)
                )
                if (showBackToBottom) {
                    Image(
                        painterResource(R.mipmap.ic_ai_chat_arrow_bottom),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(bottom = 12.dp)
                            .size(48.dp)
                            .align(Alignment.BottomCenter)
                            .noRippleClick {
                                scrollToFirst(coroutineScope, listState)
                            }
                    )
                }
            }
            Column(Modifier.background(Color(0xFFF0F1F8))) {
                // The chosen quick action first hides the keyboard. TYPE_4 opens the writing
                // dialog, and its image picker allows at most 3 items, preselected from the view
                // model's current media. TYPE_5 opens the image-generation dialog, which passes
                // the style pair to the view model in second, first order. Any other action is
                // sent as an operation message.
                FixedInputRow({
                    keyboardController?.hide()
                    when (it) {
                        FixedInput.TYPE_4 -> AiWriteDialog(context, model, {
                            Gallery.create(context)
                                .maxSelection(3)
                                .selectedList(model.selectedMedias.value.map { item -> item.localMedia })
                                .forResult { medias ->
                                    model.onImagesUpdated(medias)
                                }
                        }, { style, list, content ->
                            model.sendGenTextMessage(list, style.first, style.second, content)
                        }).showPopupWindow()

                        FixedInput.TYPE_5 -> AiPrinterDialog(context) { style, content ->
                            model.sendGenImgMessage(style.second, style.first, content)
                        }.showPopupWindow()

                        else -> model.sendOperationMessage(it)
                    }
                })
                SpacerV(10.dp)
                // The arguments are positional: the answering flag, the send callback that goes to
                // sendRagMessage, and the cancel callback that stops the current answer.
                AiChatInput(
                    aiChatState.answering,
                    { text ->
                        model.sendRagMessage(text)
                    }, {
                        model.cancelAnswer()
                    })
            }
        }
    }
}

/**
 * This launches a coroutine in the composition's scope and animates to item 0. In the reversed
 * list that item is the newest message at the bottom. The coroutine is cancelled if the screen
 * leaves composition.
 */
private fun scrollToFirst(
    coroutineScope: CoroutineScope,
    listState: LazyListState
) {
    coroutineScope.launch {
        listState.animateScrollToItem(0)
    }
}

/**
 * 将回答中的图片下载保存到缓存文件，并带上当前位置和内容跳转到发布页
 */
internal fun publishAnswer(
    context: Context,
    imageUrl: String,
    content: String
) {
    // The work runs on the IO dispatcher, so the image downloads and file writes happen off the
    // main thread. The scope is not tied to any screen lifecycle.
    MainScope().launch(Dispatchers.IO) {
        // The absolute paths of the saved JPEG files.
        val savedImagePaths: MutableList<String> = mutableListOf()
        // imageUrl is a comma-separated list, and empty segments are dropped. For example, "a,,b"
        // triggers two downloads, and an empty string triggers none.
        imageUrl.split(",").filter { it.isNotEmpty() }.forEach {
            val imageRequest = ImageRequest.Builder(context)
                .data(it)
                .build()
            val imageLoader = SingletonImageLoader.get(context)
            // The result is null if the load returns no image, if the image cannot become a
            // bitmap, or if the JPEG save fails. Such images are simply left out.
            val savedPath =
                (imageLoader.execute(imageRequest).image?.toBitmap()?.run {
                    // Each file name carries the current time in milliseconds, which keeps names
                    // apart across separate calls.
                    val file = CacheUtils.createCacheFile("publish_ai_chat_img_${System.currentTimeMillis()}.jpg")
                    if (ImageUtils.save(this, file, Bitmap.CompressFormat.JPEG)) file.absolutePath else null
                })
            if (savedPath != null) savedImagePaths.add(savedPath)
        }
        // This reads the most recently replayed location without waiting for one. If nothing has
        // been emitted yet, the address and coordinates are all null.
        val location = LocationManager.locationFlow.replayCache.firstOrNull()
        val param = PublishParam(
            address = location?.poiName,
            latitude = location?.latitude?.toString(),
            longitude = location?.longitude?.toString(),
            showImageUrl = savedImagePaths.joinToString(",").ifEmpty { null },
            showContent = content,
        )
        // This opens the publish page with the assembled parameters, after all downloads have
        // finished.
        NavTask(PublishNav::class.java).context(context).create().normal(param)
    }
}
