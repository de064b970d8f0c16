/*
 * Renders the body area of the publish screen. It shows either the AI writing panel or a plain
 * text editor, depending on showAiContent, and a character counter below either one. Edits and AI
 * panel events go to callbacks in PublishActions, so the editor always shows the content value the
 * caller passes in. The placeholder is picked from the publish type once and reused on later
 * recompositions.
 */
package me.torvarex.app.ui.publish.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.ui.dialog.AiTone
import me.torvarex.app.ui.publish.PublishActions
import me.torvarex.app.ui.publish.PublishType

@Composable
fun PublishContentTextField(
    publishType: PublishType,
    showAiContent: Boolean,
    content: TextFieldValue,
    aiCreateContent: String,
    aiCreateCount: Int,
    selectedTone: AiTone,
    selectedMotion: String,
    aiCreateRunning: Boolean,
    isShareOrder: Boolean,
    actions: PublishActions
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    // remember has no keys, so the hint is resolved from publishType on first composition and kept
    // on recomposition. The when must cover every PublishType value because it is used as an
    // expression.
    val hint = remember {
        mutableStateOf(
            when (publishType) {
                PublishType.GENERAL -> context.getString(R.string.publish_normal_content_hint)
                PublishType.ACTIVITY -> context.getString(R.string.publish_activity_content_hint)
                PublishType.SUPPLY_DEMAND -> context.getString(R.string.publish_server_content_hint)
            }
        )
    }

    Column(
        Modifier
            .fillMaxWidth()
    ) {
        // When true, AiCreator takes the place of the editor completely. The counter below still
        // measures content, not aiCreateContent.
        if (showAiContent) {
            AiCreator(
                aiCreateContent,
                selectedTone,
                aiCreateCount,
                selectedMotion,
                aiCreateRunning,
                actions.onMotionClick,
                actions.onToneClick,
                actions.onAiChargeClick,
                actions.onAiCreateClose,
                actions.onAiCreateAddContent
            )
        } else {
            // The field is controlled. Typing only calls onContentChanged, and the shown text
            // changes only when the caller supplies a new content value.
            BasicTextField(
                value = content,
                onValueChange = {
                    actions.onContentChanged(it)
                },
                textStyle = LocalTextStyle.current.copy(
                    color = colorResource(R.color.color_333333),
                    fontSize = 14.sp,
                    lineHeight = 24.sp
                ),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Default,
                ),
                keyboardActions = remember(keyboardController) {
                    // Remembered per keyboard controller, so the same KeyboardActions instance is
                    // reused until the controller changes. The controller can be null, hence the
                    // safe call before hide.
                    KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                        }
                    )
                },
                decorationBox = { innerTextField ->
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(220.dp),
                        Alignment.TopStart
                    ) {
                        // The placeholder is drawn in the same TopStart box before the inner
                        // field, so the typed text sits over it at the same corner. It disappears
                        // once content holds one character, and share orders show a fixed message
                        // instead of the type hint.
                        if (content.text.isEmpty())
                            Text(
                                text = if (isShareOrder) "你的感受很重要，展开写写吧~" else hint.value,
                                color = colorResource(R.color.color_D7D7D9),
                                fontSize = 14.sp,
                            )



                        innerTextField()

                    }
                }
            )
        }
        SpacerV(height = 8.dp)
        Box(
            Modifier
                .fillMaxWidth(),
            Alignment.CenterEnd
        ) {
            // Shows the body length against 500. For example, 12 characters gives "12/500". This
            // only displays the count and does not trim or block input past 500.
            Text(
                text = "${content.text.length}/500",
                color = Color(0xFFC5C5C5),
                fontSize = 14.sp
            )
        }
    }
}
