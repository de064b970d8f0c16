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

/**
 * 单聊
 * 群聊
 */
@AndroidEntryPoint
class ChatActivity : BaseActivity() {

    private var chatFragment: UIKitChatFragment? = null
    private val mBinding by lazy { ActivityChatGroupBinding.inflate(layoutInflater) }

    private var conversationId: String? = null

    // 1群聊，其他为单聊
    private var chatType: Int = 1

    private var isJoin by mutableStateOf(false)
    private var chatTitle by mutableStateOf("畅所欲言")

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        conversationId = intent.getStringExtra("conversationId")
        // A missing extra falls back to 1, so the screen opens as a group chat unless the caller
        // says otherwise.
        chatType = intent.getIntExtra("chatType", 1)
        isJoin = intent.getBooleanExtra("isJoin", false)

        // chatTitle is Compose state, so setting it from this background lookup recomposes the
        // title. If no group matches conversationId, the default title stays.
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
        // Only chatType 1 maps to GROUP_CHAT. Any other value opens a single chat.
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
                override fun onChatExtendMenuItemClick(view: View?, itemId: Int): Boolean {
                    // itemId is never checked, so every extend-menu item opens the single-image
                    // picker.
                    Gallery.create(this@ChatActivity)
                        .type(GalleryType.Image)
                        .single()
                        .forResult {
                            // An empty result, such as a cancelled pick, sends nothing. With
                            // single() at most one image comes back, so only the first is used.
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
        chatFragment?.let {
            this.supportFragmentManager
                .beginTransaction()
                .replace(R.id.chatFragmentContainer, it)
                .commit()
        }

        mBinding.chatTitle.setContent {
            ChatGroupTitle(chatTitle) { finish() }
        }

        mBinding.joinBanner.setContent {
            if (!isJoin) {
                JoinBanner()
            }
        }

        // The bottom padding is the keyboard height plus the nav bar height, e.g. 800 + 48 = 848
        // px, which keeps the input above both.
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.root) { v, insets ->
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            // 动态更新底部内边距
            v.setPadding(0, 0, 0, imeHeight + navBarHeight)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also runs when the activity is recreated, so the cached messages are rebuilt each
        // time.
        ChatUIKitClient.getCache().clearMessageCache()
    }

    override fun startObserve() {
        super.startObserve()
        // 加入或退出领地
        observeEventCore(
            this@ChatActivity,
            Boolean::class.java,
            "joinOrExitTerritory",
            mode = AppBus.EventMode.ONE_SHOT,
            state = Lifecycle.State.STARTED
        ) {
            // Setting isJoin to true removes JoinBanner on the next recomposition.
            isJoin = it
        }
    }
}
