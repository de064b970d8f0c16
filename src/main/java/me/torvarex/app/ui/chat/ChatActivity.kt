/*
 * Shows a group or one-to-one chat screen by embedding a chat fragment inside a layout whose title
 * bar and join banner are drawn with Compose. initData reads the intent extras and loads the group
 * name in the background, and initView then builds the fragment from those values, so initView
 * relies on initData having run first. Two Compose state fields link the parts: chatTitle feeds
 * the title bar, and isJoin, which starts from the intent and is later set by a bus event, decides
 * whether the banner is shown. The banner's button only posts a join event and does not change
 * isJoin itself.
 */
package me.torvarex.app.ui.chat

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.observeEventCore
import me.torvarex.app.common.ext.launch
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.databinding.ActivityChatGroupBinding
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.gallery.launcher.GalleryType
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.utils.UrlBuilder
import me.torvarex.im.ChatUIKitClient
import me.torvarex.im.feature.chat.UIKitChatFragment
import me.torvarex.im.feature.chat.enums.ChatUIKitType
import me.torvarex.im.feature.chat.interfaces.OnChatExtendMenuItemClickListener
import me.torvarex.im.feature.chat.interfaces.OnMessageItemClickListener
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.bus.events.JoinSocietyEvent
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonNavigationIcon

/**
 * 单聊
 * 群聊
 */
@AndroidEntryPoint
class ChatActivity : Hilt_ChatActivity() {

    /**
     * Set once in initView; the gallery callback reads it through safe calls when the result
     * arrives.
     */
    private var chatFragment: UIKitChatFragment? = null
    /**
     * Inflated lazily on first access, which happens in initContentView when the root is set as
     * content.
     */
    private val mBinding by lazy { ActivityChatGroupBinding.inflate(layoutInflater) }

    /**
     * Stays null if the extra is absent; used both as the group id lookup key and as the
     * fragment's conversation id.
     */
    private var conversationId: String? = null

    // 1群聊，其他为单聊
    private var chatType: Int = 1

    /**
     * Compose state, so any write recomposes the banner and title views that read it.
     */
    private var isJoin by mutableStateOf(false)
    private var chatTitle by mutableStateOf("畅所欲言")

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        conversationId = intent.getStringExtra("conversationId")
        // A missing extra falls back to 1, so the screen opens as a group chat.
        chatType = intent.getIntExtra("chatType", 1)
        isJoin = intent.getBooleanExtra("isJoin", false)

        // When no group matches the id, as for a one-to-one conversation, getGroup yields null and
        // the default title is kept.
        launch(Dispatchers.IO) {
            EMClient.getInstance().groupManager().getGroup(conversationId)?.let {
                chatTitle = it.groupName
            }
        }
    }

    override fun initContentView() {
        setContentView(mBinding.root)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // chatType 1 maps to GROUP_CHAT and any other value, for example 2, maps to SINGLE_CHAT.
        // The built-in title bar is switched off because the Compose title replaces it.
        chatFragment = UIKitChatFragment.Builder(
            conversationId,
            if (chatType == 1) ChatUIKitType.GROUP_CHAT else ChatUIKitType.SINGLE_CHAT
        ).enableTitleBarPressBack(true)
            .useTitleBar(false)
            .getHistoryMessageFromServerOrLocal(true)
            .setCopyListener {
                singleToast("已复制")
            }
            .setOnChatExtendMenuItemClickListener(object : OnChatExtendMenuItemClickListener {
                // Every extend-menu item opens the same single-image picker, whatever its itemId,
                // and returning true marks the click as handled.
                override fun onChatExtendMenuItemClick(view: View?, itemId: Int): Boolean {
                    Gallery.create(this@ChatActivity)
                        .type(GalleryType.Image)
                        .single()
                        .forResult {
                            // An empty result, such as a cancelled pick, sends nothing. Otherwise
                            // only the first image is sent and the extend panel is closed.
                            if (it.isNotEmpty()) {
                                chatFragment?.binding?.layoutChat?.sendImageMessage(it.first().uri, true)
                                chatFragment?.binding?.layoutChat?.chatInputMenu?.hideExtendContainer()
                            }
                        }
                    return true
                }
            })
            .setOnMessageItemClickListener(object : OnMessageItemClickListener {
                override fun onBubbleClick(message: EMMessage?): Boolean {
                    return false
                }

                override fun onBubbleLongClick(v: View?, message: EMMessage?): Boolean {
                    return false
                }

                override fun onResendClick(message: EMMessage?): Boolean {
                    return false
                }

                // Opens the user's profile page in a web view. A null userId is sent as an empty
                // userKey parameter.
                override fun onUserAvatarClick(userId: String?) {
                    NavTask(WebNav::class.java).context(this@ChatActivity).create()
                        .web(
                            UrlBuilder
                                .dynamic()
                                .path("/subPackages/ld-customer-user/pages/userState/index")
                                .addParam("userKey", userId ?: "")
                                .build()
                        )

                }

                override fun onUserAvatarLongClick(userId: String?) {
                }
            })
            .build()
        // Runs only if the builder produced a fragment, which is then placed in the container
        // view.
        chatFragment?.let {
            this.supportFragmentManager
                .beginTransaction()
                .replace(R.id.chatFragmentContainer, it)
                .commit()
        }

        // The back icon finishes the activity, and the title text follows chatTitle as it changes.
        mBinding.chatTitle.setContent {
            ChatGroupTitle(chatTitle) { finish() }
        }

        // The banner is composed only while isJoin is false and disappears as soon as the state
        // becomes true.
        mBinding.joinBanner.setContent {
            if (!isJoin) {
                JoinBanner()
            }
        }

        // The bottom padding is the keyboard height plus the navigation bar height, so with a 800
        // px keyboard and a 48 px bar it becomes 848 px. With the keyboard closed the ime inset is
        // 0 and only the bar height remains.
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.root) { v, insets ->
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            // 动态更新底部内边距
            v.setPadding(0, 0, 0, imeHeight + navBarHeight)
            // Returning the insets unchanged lets child views receive them as well.
            insets
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the UI kit's shared message cache, so a later chat screen does not reuse these
        // cached messages.
        ChatUIKitClient.getCache().clearMessageCache()
    }

    /**
     * Listens for a Boolean "joinOrExitTerritory" event while the activity is at least STARTED;
     * true hides the banner and false shows it again.
     */
    override fun startObserve() {
        super.startObserve()
        // 加入或退出领地
        observeEventCore(
            Boolean::class.java,
            "joinOrExitTerritory",
            mode = AppBus.EventMode.ONE_SHOT,
            minState = Lifecycle.State.STARTED
        ) {
            isJoin = it
        }
    }
}

/**
 * A pill-shaped black bar inviting the user to join. It does not read isJoin itself, because the
 * caller decides whether to compose it.
 */
@Composable
private fun JoinBanner() {
    Row(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .padding(bottom = 10.dp)
            .fillMaxWidth()
            .height(44.dp)
            .background(Color.Black, RoundedCornerShape(50))
            .padding(start = 16.dp, end = 8.dp)
            .clickable { },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "加入领地与其他成员进行互动",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        // The button posts a one-shot JoinSocietyEvent; the banner stays visible until a
        // joinOrExitTerritory event sets isJoin to true.
        CommonConfirmBtn(
            modifier = Modifier.size(72.dp, 32.dp),
            content = "加入",
            fontSize = 14.sp,
            enableColor = Color(0xFFAAFF37),
            enableFontColor = Color.Black,
            onClick = { AppBus.postOneShot(JoinSocietyEvent()) },
        )
    }
}

/**
 * A white top bar with an icon, the given title and a back button, followed by a thin grey divider
 * line.
 */
@Composable
private fun ChatGroupTitle(content: String, onBackClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopAppBar(
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = R.mipmap.ic_chat_group_title),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                    )
                    SpacerH(8.dp)
                    Text(text = content, color = Color.Black.copy(alpha = 0.9f), fontSize = 18.sp)
                }
            },
            navigationIcon = { CommonNavigationIcon(onBackClick = onBackClick) },
            colors = TopAppBarDefaults.topAppBarColors().copy(
                containerColor = Color.White,
            ),
        )
        HorizontalDivider(modifier = Modifier.fillMaxWidth(), thickness = 0.5.dp, color = Color(0xFFD7D7D7))
    }
}

/**
 * Renders the title bar at 44 dp height with sample text and a back action that does nothing.
 */
@Preview(showBackground = true, heightDp = 44)
@Composable
fun ChatGroupTitlePreview() {
    ChatGroupTitle("Sample Title", {})
}
