/*
 * Renders content as HTML and adds three 20dp icon buttons only while isAnswerFinish is true.
 * Copying is handled here, using the same content string the bubble renders from. The other two
 * buttons only call the caller's lambdas, so the parent decides what they do. While the answer is
 * still arriving, the button row is not composed at all.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.ClipboardUtils
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.singleToast

/**
 * An AI text answer (HTML) in a white bubble. Once the answer is finished, a row of buttons
 * follows: copy the text, regenerate it (retryAction) and take it to the publish page
 * (copyAction).
 */
@Composable
fun AiChatReceiveItem(
    content: String,
    isAnswerFinish: Boolean,
    retryAction: () -> Unit,
    copyAction: () -> Unit,
) {
    // fillMaxWidth makes this bubble span the whole row, unlike the loading bubble, which wraps
    // its content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(4.dp, 16.dp, 16.dp, 16.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        HtmlText(html = content, modifier = Modifier.fillMaxWidth())
        // Leaving the row out until the answer is finished means copy and retry cannot act on text
        // that is still arriving.
        if (isAnswerFinish) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_ai_chat_copy),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .noRippleClick {
                            // The clipboard gets the same string HtmlText renders from, markup
                            // included, not the text as it appears on screen.
                            ClipboardUtils.copyText(content)
                            singleToast("已复制")
                        }
                )
                Image(
                    painter = painterResource(R.mipmap.ic_ai_chat_reload),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .noRippleClick { retryAction() }
                )
                // This icon runs copyAction, not a copy: the clipboard copy belongs to the first
                // icon only.
                Image(
                    painter = painterResource(R.mipmap.ic_ai_chat_publish),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .noRippleClick { copyAction() }
                )
            }
        }
    }
}
