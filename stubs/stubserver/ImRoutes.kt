// Stand-in for the IM server that the IM SDK stand-in (stubs/com/hyphenate) talks to, and the app
// backend's IM account endpoint: an IM token per app user (its IM user is the userKey), the groups
// (the societies the user is a member of), messages per conversation, each delivered once to every
// recipient that asks for new ones, and pictures sent in chats.
package stubserver

import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class ImMessage(
    val seq: Long, val msgId: String, val from: String, val to: String, val chatType: String, val type: String,
    val content: String, val ext: Map<String, Any?>, val time: Long,
) {
    val group get() = chatType != "Chat"

    fun json() = mapOf(
        "seq" to seq, "msgId" to msgId, "from" to from, "to" to to, "chatType" to chatType, "type" to type,
        "content" to content, "ext" to ext, "time" to time,
    )
}

class ImState {
    /** IM tokens, to the IM user (userKey) each signs in. */
    val tokens = ConcurrentHashMap<String, String>()

    /** The messages of each conversation, oldest first: a group's by its id, a one-to-one chat's by [chatKey]. */
    val conversations = ConcurrentHashMap<String, MutableList<ImMessage>>()

    /** The last message seq each IM user has received. */
    val delivered = ConcurrentHashMap<String, Long>()

    private val seq = AtomicLong()

    /** The seq of the newest message. */
    val lastSeq: Long get() = seq.get()

    fun chatKey(a: String, b: String) = listOf(a, b).sorted().joinToString("|")

    fun conversation(key: String): MutableList<ImMessage> = conversations.getOrPut(key) { CopyOnWriteArrayList() }

    /** Keeps a message sent by from (a text, or a picture's address) in its conversation. */
    fun send(
        from: String, to: String, content: String, chatType: String = "GroupChat", type: String = "TXT",
        msgId: String = UUID.randomUUID().toString(), ext: Map<String, Any?> = emptyMap(),
    ): ImMessage = synchronized(this) {
        val message = ImMessage(seq.incrementAndGet(), msgId, from, to, chatType, type, content, ext, System.currentTimeMillis())
        conversation(if (message.group) to else chatKey(from, to)) += message
        message
    }
}

private val imStates = WeakHashMap<Backend, ImState>()
val Backend.im: ImState get() = synchronized(imStates) { imStates.getOrPut(this) { ImState() } }

/** The groups of an IM user: the societies it is a member of. */
private fun Backend.groupsOf(user: String) = society.societies.filter { user in it.members }

internal fun Backend.imRoutes() {
    route("GET", "nxcloud-app-society/c/app-c/v1/im/user/token") { _, session ->
        val userKey = session!!.user.userKey
        val token = UUID.randomUUID().toString()
        im.tokens[token] = userKey
        // A new IM user receives only what is sent from now on.
        im.delivered.putIfAbsent(userKey, im.lastSeq)
        ok(mapOf(
            "accessToken" to token, "expiresIn" to 7 * 24 * 3600L, "userKey" to userKey,
            "uuid" to UUID.nameUUIDFromBytes(userKey.toByteArray()).toString(),
        ))
    }
    // The IM server's calls: each names its IM user by the token it carries.
    fun imRoute(path: String, handler: (Request, String) -> Reply) = route("POST", path, login = false) { req, _ ->
        val user = req.header("Authorization")?.removePrefix("Bearer ")?.let { im.tokens[it] }
            ?: return@route fail(401, "IM token invalid")
        handler(req, user)
    }
    imRoute("im/groups") { _, user -> ok(groupsOf(user).map { mapOf("groupId" to it.societyId, "groupName" to it.societyName) }) }
    imRoute("im/messages") { req, user ->
        val to = req.string("to") ?: return@imRoute fail(10001, "缺少接收方")
        val chatType = req.string("chatType") ?: "Chat"
        if (chatType != "Chat" && groupsOf(user).none { it.societyId == to }) return@imRoute fail(602, "不在群组中")
        @Suppress("UNCHECKED_CAST")
        val message = im.send(
            user, to, req.string("content").orEmpty(), chatType, req.string("type") ?: "TXT",
            req.string("msgId") ?: UUID.randomUUID().toString(), (req.json["ext"] as? Map<String, Any?>).orEmpty(),
        )
        ok(mapOf("msgId" to message.msgId, "time" to message.time))
    }
    // New messages for the user (after the last it acknowledged), sent by others to its groups or to it.
    imRoute("im/sync") { req, user ->
        val ack = (req.json["ack"] as? Number)?.toLong() ?: 0L
        val after = im.delivered.merge(user, ack) { old, new -> maxOf(old, new) }!!
        val groups = groupsOf(user)
        val ids = groups.map { it.societyId }.toSet()
        val fresh = im.conversations.values.flatten()
            .filter { it.seq > after && it.from != user && if (it.group) it.to in ids else it.to == user }
            .sortedBy { it.seq }
        ok(mapOf(
            "messages" to fresh.map { it.json() },
            "groups" to groups.map { mapOf("groupId" to it.societyId, "groupName" to it.societyName) },
        ))
    }
    // A page of a conversation newest first, older than startMsgId (the newest when empty).
    imRoute("im/history") { req, user ->
        val id = req.string("conversationId").orEmpty()
        val group = req.string("chatType") != "Chat"
        if (group && groupsOf(user).none { it.societyId == id }) return@imRoute fail(602, "不在群组中")
        val pageSize = (req.json["pageSize"] as? Number)?.toInt() ?: 20
        val startMsgId = req.string("startMsgId").orEmpty()
        val newestFirst = im.conversations[if (group) id else im.chatKey(user, id)].orEmpty().asReversed()
        val start = if (startMsgId.isEmpty()) 0 else newestFirst.indexOfFirst { it.msgId == startMsgId } + 1
        if (startMsgId.isNotEmpty() && start == 0) return@imRoute fail(500, "消息不存在")
        val page = newestFirst.drop(start).take(pageSize)
        val cursor = if (start + page.size < newestFirst.size) page.lastOrNull()?.msgId else null
        ok(mapOf("list" to page.map { it.json() }, "cursor" to cursor))
    }
    // A picture sent in a chat: the body is the file; it is served back from the address returned.
    imRoute("im/files") { req, _ ->
        if (req.bytes.isEmpty()) return@imRoute fail(10001, "空文件")
        val name = "im/${UUID.randomUUID()}"
        files[name] = req.bytes
        ok(mapOf("url" to "https://im.webapp.example/files/$name"))
    }
}
