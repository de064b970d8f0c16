/*
 * Robolectric tests that drive the AI chat screen against a StubBackend whose documents, configs,
 * routes and files each test sets up first. A test signs in by storing a fresh session's tokens in
 * KVUtils, opens the chat through NavTask, launches the started intent, and waits for the view
 * model to load its history. It then drives the Compose tree and checks the result in the
 * backend's recorded questions and files, the clipboard, started intents, toasts or the image
 * cache. Two tests render the markdown and LaTeX composables on their own in a bare
 * ComponentActivity. Every wait polls through awaitMain.
 */
package me.torvarex.app.ui.chat

import android.content.ClipboardManager
import android.content.Intent
import android.widget.TextView
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.allViews
import androidx.lifecycle.ViewModelProvider
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil3.SingletonImageLoader
import com.valnorix.compose.markdown.MarkdownLocalProviders
import com.valnorix.compose.markdown.config.MarkdownRenderConfig
import com.valnorix.compose.markdown.latex.LatexConfig
import com.valnorix.compose.markdown.latex.LatexImage
import com.valnorix.compose.markdown.render.MarkdownContent
import java.time.Duration
import java.util.concurrent.CountDownLatch
import me.torvarex.app.App
import me.torvarex.app.LibraryProviders
import me.torvarex.app.StubBackend
import me.torvarex.app.awaitMain
import me.torvarex.app.navigation.ChatNav
import me.torvarex.app.navigation.param.PublishParam
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.dialog.AiPrinterDialog
import me.torvarex.app.ui.publish.PublishActivity
import me.torvarex.app.utils.KVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubserver.OSS_HOST
import stubserver.Reply
import stubserver.Society
import stubserver.User
import stubserver.ai
import stubserver.aiRoutes
import stubserver.society

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    @get:Rule
    val server = StubBackend()

    @get:Rule
    val router = LibraryProviders()

    /**
     * An empty compose rule has no activity of its own. It reads whichever activity
     * ActivityScenario launched last, so each test launches its own.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: App get() = ApplicationProvider.getApplicationContext()

    /**
     * Returns a Boolean instead of throwing, so it can serve as an awaitMain condition. The text
     * only has to appear inside a node's text.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Returns null when no toast was shown or the toast's view is not a TextView.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /**
     * Advances the paused main looper's clock by one second and runs every task posted or delayed
     * up to then.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Signs [phone] in with a fresh session; the chat's requests carry its token. */
    private fun signIn(phone: String): User {
        val user = User(phone)
        // Each call issues a new session for the user, so the chat's later requests carry that
        // user's token.
        val session = server.backend.issueSession(user)
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        // Records the refresh time as the current clock. The first test repeats these three writes
        // inline.
        KVUtils.putLong("user_token_last_refresh_time", System.currentTimeMillis())
        return user
    }

    /** Picks [choices] in the dialog just opened and sends [prompt] from its field (the field opened last). */
    private fun sendFromDialog(prompt: String, vararg choices: String) {
        // Runs the looper first so the dialog the caller just opened is composed before its nodes
        // are looked up.
        idle()
        choices.forEach { compose.onNodeWithText(it).performClick() }
        // onLast picks the editable node that comes last in tree order, which is the dialog's
        // field rather than the chat's own.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(prompt)
        compose.onAllNodes(hasSetTextAction()).onLast().performImeAction()
    }

    private fun ActivityScenario<AiChatActivity>.viewTexts(): List<String> {
        // Settles Compose first so any View-based content has been attached before it is read.
        compose.waitForIdle()
        var texts = emptyList<String>()
        // Reads classic Android TextViews rather than Compose semantics. onActivity runs
        // synchronously on the main thread, so texts is set before the return.
        onActivity { texts = it.window.decorView.allViews.filterIsInstance<TextView>().map { view -> view.text.toString() }.toList() }
        return texts
    }

    private fun openAiChat(): ActivityScenario<AiChatActivity> {
        NavTask(ChatNav::class.java).context(app).create().aiChat()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(AiChatActivity::class.java.name, intent.component?.className)
        return ActivityScenario.launch<AiChatActivity>(intent).also {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The view model replaces its list with the stored history once that is read: waits
            // for it, so a message sent before can't be dropped by it.
            awaitMain {
                var loaded = false
                // A new ViewModelProvider returns the activity's existing view model. Even a fresh
                // chat ends up with a non-empty list, so the wait also ends when there is no
                // history.
                it.onActivity { activity -> loaded = ViewModelProvider(activity)[AiChatViewModel::class.java].aiChatState.value.chatMessageList.isNotEmpty() }
                loaded
            }
        }
    }

    /**
     * Waits until [done] holds for the chat's view model: e.g. the preset questions a shortcut's card
     * takes when it is tapped are loaded, or an answer has ended.
     */
    private fun ActivityScenario<AiChatActivity>.awaitModel(done: (AiChatViewModel) -> Boolean) = awaitMain {
        var holds = false
        // Re-reads the view model on every poll, so the condition sees its latest state.
        onActivity { holds = done(ViewModelProvider(it)[AiChatViewModel::class.java]) }
        holds
    }

    /** The button beside the field: it sends, and while an answer arrives it stops it. */
    private fun sendButton() = compose.onNode(hasClickAction() and hasAnySibling(hasSetTextAction()) and
        SemanticsMatcher("an icon") { it.config.getOrNull(SemanticsProperties.Text) == null && !it.config.contains(SemanticsProperties.EditableText) })

    /** Once [text] shows, taps the button beside the field, a stop button while answering, and waits for the answer to end. */
    private fun ActivityScenario<AiChatActivity>.stopOnceShown(text: String) {
        awaitMain { shows(text) }
        idle()
        // The answer is still arriving here, so this tap on the same button acts as stop.
        sendButton().performClick()
        // Waits for the view model to clear its answering flag, so the next question is not sent
        // mid-answer.
        awaitModel { !it.aiChatState.value.answering }
    }

    /** Types [question] and sends it with the button beside the field. */
    private fun ask(question: String) {
        // onNode needs exactly one editable node, so ask fails while a dialog's field is also
        // open.
        compose.onNode(hasSetTextAction()).performTextInput(question)
        idle()
        sendButton().performClick()
    }

    @Test
    fun aiChatStreamsRagAnswersFromPresetsAndTypedQuestionsAndKeepsThem() {
        val session = server.backend.issueSession(User("13800000011"))
        KVUtils.saveToken(session.token)
        KVUtils.saveRefreshToken(session.refreshToken)
        KVUtils.putLong("user_token_last_refresh_time", System.currentTimeMillis())
        server.backend.configs["AI_PLAY_TO_EARN_COMMUNITY"] = """[{"title":"领地速览","content":"领地怎么玩？"}]"""
        // Each question asked below contains one of these document keys.
        server.backend.ai.documents["领地"] = "## 领地玩法\n\n领地是**可经营**的地块：\n\n- 建造房屋\n- 出租收益"
        server.backend.ai.documents["带货"] = "### 带货佣金\n\n分享商品，成交后得佣金。"

        val first = openAiChat()
        // The shortcut is tapped only after the presets are loaded, so its card list is not empty.
        first.awaitModel { it.communityPresetQuestion.isNotEmpty() }
        // A preset question from the server's config, under its shortcut.
        compose.onNodeWithText("玩赚领地").performClick()
        awaitMain { shows("领地速览") }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithText("领地速览").performClick()
        // The last list item shows, so the whole answer has arrived.
        awaitMain { shows("出租收益") }
        compose.onNodeWithText("领地玩法").assertExists()
        // The bold markers are gone from the text, so the answer was rendered as markdown rather
        // than shown raw.
        compose.onNodeWithText("领地是可经营的地块：", substring = true).assertExists()

        // A typed question, sent with the button beside the field.
        ask("怎么带货？")
        awaitMain { shows("分享商品，成交后得佣金。") }
        // single() requires exactly one conversation, which holds both questions in the order they
        // were asked.
        assertEquals(listOf("领地怎么玩？", "怎么带货？"), server.backend.ai.questions.values.single())
        first.close()

        // Reopened, the chat draws both questions and answers from its Room history, above the
        // welcome item.
        openAiChat()
        // The shortcut row also scrolls. Excluding the scroller that holds a shortcut label leaves
        // the message list.
        val history = compose.onNode(hasScrollToNodeAction() and !hasAnyDescendant(hasText("玩赚领地")))
        // Newest first from the bottom: the welcome item, then the second answer and question, then the first.
        awaitMain { runCatching { history.performScrollToIndex(1) }.isSuccess && shows("带货佣金") }
        listOf(2 to "怎么带货？", 3 to "出租收益", 4 to "领地怎么玩？").forEach { (row, text) ->
            history.performScrollToIndex(row)
            assertTrue(text, shows(text))
        }
    }

    @Test
    fun stopKeepsThePartOfTheAnswerReceivedAndTheNextQuestionIsAnswered() {
        signIn("13800000012")
        // Fifty repeats make the stream long enough to stop midway. The beginning and the end each
        // have a marker that can be checked on its own.
        server.backend.ai.documents["长文"] = "开头" + "很长的一段回答".repeat(50) + "结尾"
        server.backend.ai.documents["短答"] = "短答在此。"
        val chat = openAiChat()
        ask("讲讲长文")
        // Stops as soon as the beginning shows, long before the end can arrive.
        chat.stopOnceShown("开头很长")
        ask("短答是什么")
        awaitMain { shows("短答在此。") }
        assertTrue(shows("开头很长"))
        // The end never arrived, so the stop also cut off the rest of the stream.
        assertFalse(shows("结尾"))
    }

    @Test
    fun aStopBeforeTheResponseOrAFailedRequestLeavesTheChatReadyForTheNextQuestion() {
        signIn("13800000014")
        server.backend.ai.documents["短答"] = "短答在此。"
        // The AI service holds its response back until the test lets it go, then fails.
        val held = CountDownLatch(1)
        // Replaces the AI conversation route. Its handler blocks on the latch and then replies
        // 503.
        server.backend.route("POST", "c/v1/ai-agent/dialog/conversation") { _, _ ->
            held.await(); Reply(503, "text/plain", "busy".toByteArray())
        }
        val chat = openAiChat()
        ask("还在想吗")
        // The thinking placeholder shows while no response has come, so the stop happens before
        // any reply.
        chat.stopOnceShown("正在思考中")
        compose.waitForIdle()
        assertFalse(shows("正在思考中"))
        // The stop removed the placeholder but kept the question.
        assertTrue(shows("还在想吗"))
        // Releases the held request. From now on the route fails at once, since the latch is at
        // zero.
        held.countDown()

        ask("会失败吗")
        // The 503 surfaces as this toast.
        awaitMain { toast() == "记录已过期或有错误，请删除后重试" }
        chat.awaitModel { !it.aiChatState.value.answering }
        compose.waitForIdle()
        assertFalse(shows("正在思考中"))

        // Puts the backend's AI routes back in place of the failing one, so the third question is
        // answered.
        server.backend.aiRoutes()
        ask("短答是什么")
        awaitMain { shows("短答在此。") }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a tap can land on a link's letters
    fun anAnswersCodeBlockAndTableAreCopiedByTheirButtonsAndItsLinkOpensOnATap() {
        signIn("13800000013")
        // The document holds a fenced code block, a two-column table and a paragraph with a link.
        server.backend.ai.documents["端口"] = "```kotlin\nval port = 8080\n```\n\n| 名称 | 端口 |\n| --- | --- |\n| 网关 | 8080 |\n\n详见[接口文档](https://www.webapp.example/docs)。"
        val chat = openAiChat()
        ask("端口怎么配？")
        // The copy buttons are checked only after the answer has ended.
        chat.awaitModel { !it.aiChatState.value.answering }
        idle()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The exact-text match finds "Copy" and not "Copy table".
        compose.onNodeWithText("Copy").performClick()
        // Only the code lands on the clipboard, without fences or a language tag.
        assertEquals("val port = 8080", clipboard.primaryClip?.getItemAt(0)?.text)
        compose.onNodeWithText("Copy table").performClick()
        // Rows are joined by a newline and cells by a tab, with the header row first.
        assertEquals("名称\t端口\n网关\t8080", clipboard.primaryClip?.getItemAt(0)?.text)

        // The unmerged tree gives the paragraph's own text node, whose layout is asked for next.
        val paragraph = compose.onNodeWithText("详见接口文档", substring = true, useUnmergedTree = true)
        // The GetTextLayoutResult action appends the node's layout to the list. Exactly one layout
        // is expected.
        val layout = mutableListOf<TextLayoutResult>().also { paragraph.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
        // Taps the centre of the link text's second character, so the tap lands on the link's
        // letters rather than plain text.
        paragraph.performTouchInput { click(layout.getBoundingBox(layout.layoutInput.text.indexOf("接口文档") + 1).center) }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened?.action)
        // The tap starts a view intent for the link's target.
        assertEquals("https://www.webapp.example/docs", opened?.dataString)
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
        // A default config. Its parser turns the source into the tree that MarkdownContent draws.
        val config = MarkdownRenderConfig.Builder().build()
        // Content set inside onActivity becomes the tree the empty compose rule reads.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                MarkdownLocalProviders(config) {
                    Column { MarkdownContent(config.parser.parse(markdown)) }
                }
            }
        }
        compose.waitForIdle()
        // "正文有粗体和斜体。" proves the emphasis markers were removed. The table's header and cell texts
        // show that the table was drawn.
        listOf("标题一", "正文有粗体和斜体。", "第一项", "第二项", "val answer = 42", "名称", "数量", "苹果", "3")
            .forEach { compose.onNodeWithText(it, substring = true).assertExists() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Coil decodes with ImageDecoder, which needs the native graphics.
    fun aiPrinterDrawsTheStandInsImageForAPrompt() {
        signIn("13800000021")
        openAiChat().onActivity { activity ->
            // What AiChatScreen opens for the AI海报 shortcut (FixedInput.TYPE_5), which the shortcut row leaves out.
            val model = ViewModelProvider(activity)[AiChatViewModel::class.java]
            // Builds the dialog directly with the callback the screen would give it. The style
            // pair's second value is passed before its first.
            AiPrinterDialog(activity) { style, content -> model.sendGenImgMessage(style.second, style.first, content) }.showPopupWindow()
        }
        // Picks the 3:4 ratio and a style, then sends the prompt.
        sendFromDialog("海边的灯塔", "3:4小红书", "水墨")

        // The generated image is saved to the backend's files under an aigc/ key.
        awaitMain { server.backend.files.keys.any { it.startsWith("aigc/") } }
        // single() requires exactly one such file. Its URL is the files host followed by the key.
        val url = OSS_HOST + server.backend.files.keys.single { it.startsWith("aigc/") }
        // The image is fetched from the stand-in's files and drawn at its 3:4 size.
        val memory = SingletonImageLoader.get(app).memoryCache!!
        // waitForIdle inside the poll lets the composition request the image until the image
        // appears in Coil's memory cache.
        awaitMain { compose.waitForIdle(); memory.keys.any { it.key == url } }
        val image = memory[memory.keys.first { it.key == url }]!!.image
        // The decoded image is 3:4, for example 300 by 400 gives 0.75, within 0.01.
        assertEquals(3f / 4, image.width.toFloat() / image.height, 0.01f)
        // Some clickable node is drawn at 3:4: width times 4 matches height times 3 within 4
        // pixels, for example 300 by 400 gives 1200 against 1200.
        assertTrue(compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().any { it.size.width > 0 && Math.abs(it.size.width * 4 - it.size.height * 3) <= 4 })
    }

    @Test
    fun statisticPresetShowsTheUsersSocietyStatsAndItsMessageForAUserWithNone() {
        val member = signIn("13800000031")
        // The society has three members, and the signed-in user is one of them.
        server.backend.society.societies += Society("s1", "38ND", "晨跑俱乐部").apply { members += listOf(member.userKey, "u2", "u3") }
        // This preset's code and content select the society statistics question.
        server.backend.configs["AI_COMMUNITY_MANAGEMENT"] = """[{"code":"SOCIETY_STAT","title":"领地数据","content":"查看我的领地数据"}]"""
        val chat = openAiChat()
        chat.awaitModel { it.managementPresetQuestion.isNotEmpty() }
        // Kept as a lambda so the same steps can be repeated for a second user.
        val askStat = {
            compose.onNodeWithText("领地运营").performClick()
            awaitMain { shows("查看我的领地数据") }
            idle()
            compose.onNode(hasClickAction() and hasText("查看我的领地数据")).performClick()
        }
        askStat()
        awaitMain { shows("总成员") }
        // The figure under its label: the member count of the society the user joined.
        val label = compose.onNode(hasText("总成员"), useUnmergedTree = true).fetchSemanticsNode()
        // The figure is the sibling right after the label in the label's parent.
        val row = label.parent!!.children
        assertEquals(listOf("3"), row[row.indexOfFirst { it.id == label.id } + 1].config[SemanticsProperties.Text].map { it.text })

        // The second user belongs to no society. The same chat's next request carries this user's
        // token.
        signIn("13800000032")
        askStat()
        // This message is a classic View, so it is read with viewTexts rather than from Compose
        // semantics.
        awaitMain { chat.viewTexts().any { "还没有加入领地" in it } }
    }

    @Test
    fun publishingAnAnswerOpensThePublishRouteWithItsText() {
        signIn("13800000041")
        server.backend.ai.documents["灯塔"] = "灯塔守望着归航的船。"
        openAiChat()
        compose.onNodeWithText("AI帮写").performClick()
        // This dialog takes no choices, only the prompt.
        sendFromDialog("写一段灯塔的文案")
        // Once the answer is finished, its row of actions follows it: the last one publishes.
        val publish = hasClickAction() and SemanticsMatcher("the answer's publish action") { node ->
            val row = node.parent?.children.orEmpty().filter {
                // Siblings on the same top edge that are clickable and carry no text form the
                // answer's icon row.
                it.boundsInRoot.top == node.boundsInRoot.top && it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text)
            }
            // The row must have exactly three icons, and this node must be the rightmost one.
            row.size == 3 && row.maxBy { it.boundsInRoot.left }.id == node.id
        }
        awaitMain { compose.onAllNodes(publish).fetchSemanticsNodes().isNotEmpty() }
        // A short answer can end before the list's next scroll signal: the user scrolls down to it.
        compose.onNode(hasScrollToNodeAction() and !hasAnyDescendant(hasText("AI帮写"))).performScrollToIndex(0)
        idle()
        compose.onNode(publish).performClick()
        var started: Intent? = null
        // The start may follow the click asynchronously. The intent is kept because
        // nextStartedActivity removes what it returns.
        awaitMain { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(PublishActivity::class.java.name, started?.component?.className)
        // The publish parameter carries the answer's full text.
        assertEquals("灯塔守望着归航的船。", started?.getParcelableExtra("publishParam", PublishParam::class.java)?.showContent)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun latexImageTypesetsTheFormula() {
        // A fraction is typeset as one narrow column, however long its source; "12" is two digits wide.
        val fraction = "\\frac{1}{2}"
        // A large text size makes the size gap between the two images easy to measure.
        val config = LatexConfig(textSize = 48f)
        lateinit var window: View
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            // Both images share one column, so their window bounds can be compared.
            it.setContent { Column { LatexImage(fraction, config); LatexImage("12", config) } }
            window = it.window.decorView
        }
        val images = compose.onAllNodesWithContentDescription("LaTeX Image: ", substring = true)
        // Waits until both images are present and measured with a non-zero width.
        awaitMain { images.fetchSemanticsNodes().size == 2 && images.fetchSemanticsNodes().all { it.size.width > 0 } }
        val (typeset, digits) = listOf(fraction, "12").map { compose.onNodeWithContentDescription("LaTeX Image: $it").fetchSemanticsNode().boundsInWindow }
        // The fraction is narrower and taller than the two digits.
        assertTrue("$typeset vs $digits", typeset.width < digits.width && typeset.height > digits.height)

        // The formula is drawn: its strokes stand out from the background inside the image's bounds.
        val shot = window.drawToBitmap()
        // The top-left pixel of the image's bounds is taken as the background colour.
        val background = shot.getPixel(typeset.left.toInt(), typeset.top.toInt())
        val inked = (typeset.left.toInt() until typeset.right.toInt()).sumOf { x ->
            (typeset.top.toInt() until typeset.bottom.toInt()).count { y -> shot.getPixel(x, y) != background }
        }
        // More than 100 pixels differ from the background, so the formula's strokes were drawn.
        assertTrue("inked $inked", inked > 100)
    }
}
