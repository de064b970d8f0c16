package me.torvarex.app.ui.chat

import android.content.Intent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valnorix.compose.markdown.MarkdownLocalProviders
import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.valnorix.compose.markdown.latex.LatexConfig
import com.valnorix.compose.markdown.latex.LatexImage
import com.valnorix.compose.markdown.render.MarkdownContent
import java.time.Duration
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.awaitMain
import me.torvarex.app.navigation.ChatNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.User
import stubserver.ai

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun openAiChat(): ActivityScenario<AiChatActivity> {
        NavTask(ChatNav::class.java).context(app).create().aiChat()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(AiChatActivity::class.java.name, intent.component?.className)
        return ActivityScenario.launch<AiChatActivity>(intent).also {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }

    @Test
    fun aiChatStreamsRagAnswersFromPresetsAndTypedQuestionsAndKeepsThem() {
        val session = server.backend.issueSession(User("13800000011"))
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        KVUtils.putLong("user_token_last_refresh_time", System.currentTimeMillis())
        server.backend.configs["AI_PLAY_TO_EARN_COMMUNITY"] = """[{"title":"领地速览","content":"领地怎么玩？"}]"""
        server.backend.ai.documents["领地"] = "## 领地玩法\n\n领地是**可经营**的地块：\n\n- 建造房屋\n- 出租收益"
        server.backend.ai.documents["带货"] = "### 带货佣金\n\n分享商品，成交后得佣金。"

        val first = openAiChat()
        // A preset question from the server's config, under its shortcut.
        compose.onNodeWithText("玩赚领地").performClick()
        awaitMain { shows("领地速览") }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithText("领地速览").performClick()
        awaitMain { shows("出租收益") }
        compose.onNodeWithText("领地玩法").assertExists()
        compose.onNodeWithText("领地是可经营的地块：", substring = true).assertExists()

        // A typed question, sent with the button beside the field.
        compose.onNode(hasSetTextAction()).performTextInput("怎么带货？")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNode(hasClickAction() and hasAnySibling(hasSetTextAction()) and
            SemanticsMatcher("an icon") { it.config.getOrNull(SemanticsProperties.Text) == null && !it.config.contains(SemanticsProperties.EditableText) }).performClick()
        awaitMain { shows("分享商品，成交后得佣金。") }
        assertEquals(listOf("领地怎么玩？", "怎么带货？"), server.backend.ai.questions.values.single())
        first.close()

        // Reopened, the chat draws both questions and answers from its Room history, above the
        // welcome item.
        openAiChat()
        val history = compose.onNode(hasScrollToNodeAction() and !hasAnyDescendant(hasText("玩赚领地")))
        // Newest first from the bottom: the welcome item, then the second answer and question, then the first.
        awaitMain { runCatching { history.performScrollToIndex(1) }.isSuccess && shows("带货佣金") }
        listOf(2 to "怎么带货？", 3 to "出租收益", 4 to "领地怎么玩？").forEach { (row, text) ->
            history.performScrollToIndex(row)
            assertTrue(text, shows(text))
        }
    }

    @Test
    fun markdownLibraryRendersHeadingsEmphasisListsCodeAndTables() {
        val markdown = """
            # 标题一

            正文有**粗体**和*斜体*。

            - 第一项
            - 第二项

            ```kotlin
            val answer = 42
            ```

            | 名称 | 数量 |
            | --- | --- |
            | 苹果 | 3 |
        """.trimIndent()
        val config = MarkdownRenderConfig.Builder().build()
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                MarkdownLocalProviders(config) {
                    Column { MarkdownContent(config.parser.parse(markdown)) }
                }
            }
        }
        compose.waitForIdle()
        listOf("标题一", "正文有粗体和斜体。", "第一项", "第二项", "val answer = 42", "名称", "数量", "苹果", "3")
            .forEach { compose.onNodeWithText(it, substring = true).assertExists() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun latexImageTypesetsTheFormula() {
        // A fraction is typeset as one narrow column, however long its source; "12" is two digits wide.
        val fraction = "\\frac{1}{2}"
        val config = LatexConfig(textSize = 48f)
        lateinit var window: View
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent { Column { LatexImage(fraction, config); LatexImage("12", config) } }
            window = it.window.decorView
        }
        val images = compose.onAllNodesWithContentDescription("LaTeX Image: ", substring = true)
        awaitMain { images.fetchSemanticsNodes().size == 2 && images.fetchSemanticsNodes().all { it.size.width > 0 } }
        val (typeset, digits) = listOf(fraction, "12").map { compose.onNodeWithContentDescription("LaTeX Image: $it").fetchSemanticsNode().boundsInWindow }
        assertTrue("$typeset vs $digits", typeset.width < digits.width && typeset.height > digits.height)

        // The formula is drawn: its strokes stand out from the background inside the image's bounds.
        val shot = window.drawToBitmap()
        val background = shot.getPixel(typeset.left.toInt(), typeset.top.toInt())
        val inked = (typeset.left.toInt() until typeset.right.toInt()).sumOf { x ->
            (typeset.top.toInt() until typeset.bottom.toInt()).count { y -> shot.getPixel(x, y) != background }
        }
        assertTrue("inked $inked", inked > 100)
    }
}
