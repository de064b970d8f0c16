/*
 * Shows a one-line comment box at the bottom of the screen and hands the typed text back along
 * with the values the caller supplied. CommentInputDialog picks the hint from the optional
 * SocietyCommentBean and hosts CommentInput in a popup. The dialog closes itself after a
 * submission, or as soon as the soft keyboard is hidden. CommentInput keeps the typed text in
 * local state and requests focus once on first composition so the keyboard opens. Text can be
 * submitted from either the keyboard's Done action or the send image, and both paths use the same
 * non-blank check.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.network.entity.SocietyCommentBean
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.utils.rememberMutableStateOf
import me.torvarex.app.R

/**
 * 评论输入框
 */
class CommentInputDialog(
    context: Context,
    contentId: String?,
    bean: SocietyCommentBean?,
    onFinish: (String?, SocietyCommentBean?, content: String) -> Unit
) : BottomSheetPopup(context) {

    init {
        setContentView(ComposeView(context).apply {
            setContent {
                // A null bean gives the generic hint. Otherwise the hint names the nickname from
                // the bean. contentId and bean are passed to onFinish unchanged, together with the
                // typed text.
                CommentInput(
                    hintText = if (bean == null) "说点什么..." else "回复:${bean.nickName}",
                    onFinish = {
                        onFinish.invoke(contentId, bean, it)
                        dismiss()
                    }
                )
            }
        }.inPopupWindow(context))
        // Together with the listener below, this ties the popup to the keyboard: once the keyboard
        // is reported hidden, the dialog closes without calling onFinish.
        setKeyboardAdaptive(true)
        setOnKeyboardChangeListener { _, show ->
            if (!show) dismiss()
        }
    }
}

@Composable
private fun CommentInput(
	hintText: String,
	onFinish: (content: String) -> Unit,
) {
	// The typed text lives only in this composition, so it is gone once the dialog is dismissed.
	var input by rememberMutableStateOf("")
	val requester = remember { FocusRequester() }
	
	// Keyed on Unit, so the focus request runs once when the content first enters composition, not
	// on every recomposition. Combined with showKeyboardOnFocus, this is what brings up the
	// keyboard.
	LaunchedEffect(key1 = Unit, block = {
		requester.requestFocus()
	})
	Row(
		modifier = Modifier
			.fillMaxWidth()
			.background(Color.White)
			.padding(horizontal = 16.dp, vertical = 8.dp),
		horizontalArrangement = Arrangement.SpaceBetween,
		verticalAlignment = Alignment.CenterVertically
	) {
		BasicTextField(
			value = input,
			onValueChange = { input = it },
			modifier = Modifier
				.weight(1f)
				.height(40.dp)
				.focusRequester(requester),
			textStyle = LocalTextStyle.current.copy(color = Color.Black, fontSize = 14.sp),
			keyboardOptions = KeyboardOptions(
				imeAction = ImeAction.Done,
				showKeyboardOnFocus = true
			),
			keyboardActions = KeyboardActions(
				onDone = {
					if (input.isNotEmpty() && input.isNotBlank()) {
						// Reached only when the text contains a non-whitespace character. For
						// example, "   " is ignored and the dialog stays open.
						onFinish(input)
						requester.freeFocus()
					}
				}
			),
			decorationBox = { inner ->
				Box(
					modifier = Modifier
						.fillMaxSize()
						.background(Color(0xFFECECEC), shape = RoundedCornerShape(50))
						.padding(horizontal = 16.dp),
					contentAlignment = Alignment.CenterStart
				) {
					inner()
					// The hint disappears as soon as any character is typed, even a space. The
					// send icon, however, keeps its inactive image while the text is blank.
					if (input.isEmpty()) {
						Text(
							text = hintText,
							color = Color(0xFF888888),
							fontSize = 14.sp,
							overflow = TextOverflow.Ellipsis,
							maxLines = 1
						)
					}
				}
			}
		)
		SpacerH(12.dp)
		// The image switches between the inactive and active send icons using the same blank test
		// that gates submission.
		Image(
			painter = painterResource(id = if (input.isEmpty() || input.isBlank()) R.mipmap.ic_comment_send_normal else R.mipmap.ic_comment_send),
			modifier = Modifier
				.size(width = 50.dp, height = 32.dp)
				.noRippleClick {
					// Mirrors the Done-action guard, so both submit paths accept exactly the same
					// input.
					if (input.isNotEmpty() && input.isNotBlank()) {
						onFinish(input)
						requester.freeFocus()
					}
				},
			contentDescription = null
		)
	}
}
