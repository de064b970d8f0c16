/*
 * Shows a centred popup with a Compose form for requesting AI-written text. The user picks one
 * type and one style, attaches up to three images and types a prompt. Images come from the view
 * model's selectedMedias flow. Adding an image is handed to the caller, and deleting one goes back
 * to the view model by uniqueId. Sending is allowed only when there is non-blank text or at least
 * one image, and every image has a remoteImage. A send passes the selected type and style names,
 * the remote image URLs and the text to the caller, then dismisses the popup.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import android.view.Gravity
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.chat.AiChatViewModel
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.publish.UploadableMedia

/**
 * onSend receives (type name to style name), one URL per image in display order, and the raw text;
 * the popup closes after onSend returns.
 */
class AiWriteDialog(context: Context, viewModel: AiChatViewModel, onImageAdd: () -> Unit, onSend: (Pair<String, String>, List<String>, String) -> Unit) : WrapContentPopup(context) {

    init {
        contentView = ComposeView(context).apply {
            setContent {
                // Collecting with lifecycle awareness recomposes the form whenever the view
                // model's media list changes, so this list is the only image state AiWriteContent
                // sees.
                val selectedImages by viewModel.selectedMedias.collectAsStateWithLifecycle()
                // onImageAdd leaves the popup open so the caller can add media behind it, while
                // onSend calls the outer callback first and only then dismisses.
                AiWriteContent(selectedImages,
                    onImageAdd = {
                        onImageAdd()
                    },
                    onImageDel = {
                        viewModel.removeMediaById(it)
                    },
                    onSend = { type, image, content ->
                        onSend(type, image, content)
                        dismiss()
                    },
                    onDismiss = {
                        dismiss()
                    },
                )
            }
        }.inPopupWindow(context)
        // The popup is centred rather than anchored, and its content wraps to the form's size.
        setPopupGravity(Gravity.CENTER)
        setKeyboardAdaptive(true)
    }
}

/**
 * Holds the form's local state: the two selection lists, the typed text and the send gate. Images
 * and their removal stay with the caller.
 */
@Composable
fun AiWriteContent(
    imageList: List<UploadableMedia>, 
    onImageAdd: () -> Unit,
    onImageDel: (String) -> Unit,
    onSend: (Pair<String, String>, List<String>, String) -> Unit,
    onDismiss: () -> Unit
) {
    // Both lists start with index 0 selected, so type and style are never empty on first send.
    val typeList = rememberAiWriteTypeList()
    val styleList = rememberAiWriteStyleList()
    val edit = remember {
        mutableStateOf("")
    }
    // This remember has no key, so the initial value is computed only at first composition; the
    // LaunchedEffect below keeps it current.
    val canSend = remember {
        mutableStateOf(imageList.all { it.remoteImage != null })
    }
    // Re-runs whenever a different imageList arrives. For example, two images where one lacks
    // remoteImage give false; an empty list gives true, because all() is true on no elements.
    LaunchedEffect(imageList){
        canSend.value = imageList.all { it.remoteImage != null }
    }
    val focusRequester = remember { FocusRequester() }

    // Focus is requested once, when the form enters composition; with showKeyboardOnFocus = false
    // this places the cursor without forcing the keyboard open.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // For example, blank text with no images gives false; empty text plus one image with
    // remoteImage gives true; text plus an image without remoteImage gives false.
    val realCanSend = (edit.value.isNotBlank() || imageList.isNotEmpty()) && canSend.value
    // One lambda shared by the IME Send action and the send icon, so both follow the same
    // realCanSend gate from the current composition.
    val sendRequest = {
        if (realCanSend) {
            // The select actions keep exactly one entry selected, so the empty-string fallback
            // applies only if that ever stops holding.
            val type = typeList.firstOrNull { it.isSelect }?.name ?: ""
            val style = styleList.firstOrNull { it.isSelect }?.name ?: ""
            // Image order matches the on-screen order; an image without remoteImage maps to an
            // empty string rather than being dropped.
            val picList = imageList.map { it.remoteImage?.url ?: "" }
            onSend(type to style, picList, edit.value)
        }
    }

    // The same shape rounds the card background, its gradient border and the input row's shadow
    // and background, so the corners line up.
    val shape = RoundedCornerShape(16.dp)
    Box(Modifier.padding(bottom = 12.dp)){
        Column(
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .background(Color.White, shape)
                .border(1.dp, Brush.linearGradient(listOf(Color(0xFF4555FF), Color(0xFF02B5DD))), shape),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SpacerV(20.dp)
            // Header row: icon and title pinned left, close icon pushed to the far right by
            // SpaceBetween.
            Row(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painterResource(R.mipmap.ic_fixedinput_4),
                        null,
                        Modifier.size(22.dp)
                    )
                    SpacerH(6.dp)
                    Text("AI帮写", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
                Image(
                    painterResource(R.mipmap.ic_ai_write_close),
                    null,
                    Modifier
                        .size(24.dp)
                        .noRippleClick {
                            // Closing goes through onDismiss, which the dialog wires to dismiss();
                            // nothing is sent.
                            onDismiss()
                        }
                )
            }
            Column(
                Modifier.padding(start = 12.dp, top = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("类型", color = Color(0xFF888888), fontSize = 12.sp)
                SpacerV(14.dp)
                LazyRow(
                    Modifier
                        .fillMaxWidth()
                        .height(34.dp),
                    contentPadding = PaddingValues(end = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // typeList is passed as both the items to read and the list to mutate, so a
                    // click rewrites the same state list that is being rendered.
                    items(typeList.size) {
                        TypeItemContent(typeList, typeList, it)
                    }
                }
                SpacerV(24.dp)
                Text("风格", color = Color(0xFF888888), fontSize = 12.sp)
                SpacerV(10.dp)
                LazyRow(
                    Modifier
                        .fillMaxWidth()
                        .height(34.dp),
                    contentPadding = PaddingValues(end = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Same wiring as the type row, but clicks go to the style list, so the two
                    // selections are independent.
                    items(styleList.size) {
                        StyleItemContent(styleList, styleList, it)
                    }
                }
                SpacerV(24.dp)
                // The image strip sits inside the padded column, so it starts at the same 12dp
                // inset as the chip rows.
                AiWriteMediaContent(imageList, onImageAdd, onImageDel)
            }

            SpacerV(23.dp)
            // The shadow's -2dp offset casts it upward, separating the input bar from the content
            // above it.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .dropShadow(
                        shape,
                        Shadow(
                            radius = 12.dp,
                            color = Color.Black.copy(0.06f),
                            offset = DpOffset(0.dp, (-2).dp)
                        )
                    )
                    .background(Color.White, shape)
            ) {
                // Starts from the ambient text style so other defaults carry over; only colour and
                // size are overridden.
                val textStyle = LocalTextStyle.current.copy(
                    color = Color.Black,
                    fontSize = 14.sp
                )
                BasicTextField(
                    value = edit.value,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .focusRequester(focusRequester),
                    onValueChange = {
                        edit.value = it
                    },
                    textStyle = textStyle,
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Send,
                        showKeyboardOnFocus = false
                    ),
                    keyboardActions = KeyboardActions(
                        onSend = {
                            sendRequest()
                        }
                    ),
                    decorationBox = { innerTextField ->
                        Box(Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                            contentAlignment = Alignment.CenterStart) {
                            innerTextField()
                            // The hint is drawn after the inner text field in the same Box,
                            // overlaying it only while the text is empty; a single space hides it.
                            if (edit.value.isEmpty()) {
                                Text(
                                    text = "有什么问题尽管问我",
                                    color = Color(0xFFCCCCCC),
                                    fontSize = 14.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                )
                SpacerH(14.dp)
                // The icon only reflects realCanSend; a click while disabled still reaches
                // sendRequest, which does nothing.
                Image(
                    painter = painterResource(
                        if (realCanSend) {
                            R.mipmap.ic_ai_chat_send
                        }
                        else {
                            R.mipmap.ic_ai_chat_send_normal
                        }
                    ),
                    null,
                    Modifier
                        .size(40.dp)
                        .noRippleClick {
                            sendRequest()
                        }
                )
                SpacerH(4.dp)
            }
        }
    }

}

/**
 * A horizontally scrolling 86dp strip. Each thumbnail is a square filling the strip's height, with
 * a delete badge in its top-end corner, and an add tile follows the images.
 */
@Composable
private fun AiWriteMediaContent(
    imageList: List<UploadableMedia>,
    onImageAdd: () -> Unit,
    onImageDel: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(end = 12.dp)
            .fillMaxWidth()
            .height(86.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        imageList.forEach {
            Box(
                modifier = Modifier
            ) {
                // The thumbnail loads from localMedia, not the remote URL, so it shows whether or
                // not remoteImage is set yet; memory caching is turned off for these requests.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(it.localMedia)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .build(),
                    "",
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .noRippleClick {

                        },
                    contentScale = ContentScale.Crop
                )

                // Rounding only the top-end and bottom-start corners by 8dp makes the badge follow
                // the thumbnail's rounded top-right corner.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .background(colorResource(R.color.color_000000_50), RoundedCornerShape(0.dp, 8.dp, 0.dp, 8.dp))
                        .align(Alignment.TopEnd)
                        .noRippleClick {
                            // Removal is by uniqueId, so two images with the same local source are
                            // deleted separately.
                            onImageDel(it.uniqueId)
                        }
                ) {
                    Image(
                        painterResource(R.mipmap.ic_choose_img_del),
                        "",
                        modifier = Modifier
                            .size(10.dp)
                            .align(Alignment.Center)
                    )
                }
            }
        }
        // With 0, 1 or 2 images the add tile is shown; at 3 or more it disappears, which caps
        // additions made from this form.
        if (imageList.size < 3) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f)
                    .background(
                        colorResource(R.color.color_F8F8F8),
                        RoundedCornerShape(8.dp)
                    )
                    .noRippleClick {
                        onImageAdd()
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painterResource(
                        R.mipmap.ic_ai_write_add_photo,
                    ),
                    ""
                )
            }
        }
    }
}

/**
 * Built once per composition lifetime, since remember has no key; six styles, with the first
 * selected.
 */
@Composable
private fun rememberAiWriteStyleList(): SnapshotStateList<AiGenerateTypeBean> {
    return remember {
        listOf("简洁", "正式", "生动", "幽默", "高情商", "小红书")
            .mapIndexed { index, text ->
                AiGenerateTypeBean(text, index == 0)
            }.toMutableStateList()
    }
}

/**
 * Built once like the style list; five types, with the first selected.
 */
@Composable
private fun rememberAiWriteTypeList(): SnapshotStateList<AiGenerateTypeBean> {
    return remember {
        listOf("推广文案", "动态帮写", "作文", "朋友圈", "总结汇报")
            .mapIndexed { index, text ->
                AiGenerateTypeBean(text, index == 0)
            }.toMutableStateList()
    }
}
