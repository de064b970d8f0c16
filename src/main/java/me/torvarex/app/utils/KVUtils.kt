/*
 * Wraps a single MMKV instance as a process-wide key-value store, with helpers for user info,
 * display config and tokens. init must run first. Until then mmkv is null, so every put, remove
 * and clear is silently skipped and every get returns its default. The store is opened in
 * multi-process mode under a "kv" folder of the app's data directory. The global helpers turn
 * objects into JSON strings with GsonUtils and store them through putString.
 */
package me.torvarex.app.utils

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import me.torvarex.app.network.entity.ShowConfig
import me.torvarex.app.network.entity.UserInfo
import java.io.File

object KVUtils {

    private const val MMKV_DEFAULT_NAME = "ld_kv"

    /**
     * Stays null until init; the safe calls turn operations into no-ops instead of crashes.
     */
    private var mmkv: MMKV? = null

    fun init(context: Context) {
        val rootDir = context.dataDir.absolutePath + File.separator + "kv"
        // Sets the root directory, which has to happen before mmkvWithID opens the named instance.
        MMKV.initialize(context, rootDir, MMKVLogLevel.LevelError)
        mmkv = MMKV.mmkvWithID(
            MMKV_DEFAULT_NAME,
            MMKV.MULTI_PROCESS_MODE,
        )
    }

    // region put
    fun putString(key: String, value: String) {
        mmkv?.encode(key, value)
    }

    fun putInt(key: String, value: Int) {
        mmkv?.encode(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv?.encode(key, value)
    }

    fun putByte(key: String, value: ByteArray) {
        mmkv?.encode(key, value)
    }

    /**
     * Stored as its decimal string, so getShort, which parses that string, is the matching reader.
     */
    fun putShort(key: String, value: Short) {
        putString(key, value.toString())
    }

    fun putLong(key: String, value: Long) {
        mmkv?.encode(key, value)
    }

    fun putFloat(key: String, value: Float) {
        mmkv?.encode(key, value)
    }

    fun putDouble(key: String, value: Double) {
        mmkv?.encode(key, value)
    }
    // endregion put

    // region get
    fun getString(key: String, defValue: String): String {
        return mmkv?.decodeString(key, defValue) ?: defValue
    }

    fun getInt(key: String, defValue: Int): Int {
        return mmkv?.decodeInt(key, defValue) ?: defValue
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mmkv?.decodeBool(key, defValue) ?: defValue
    }

    fun getByte(key: String, defValue: ByteArray): ByteArray {
        return mmkv?.decodeBytes(key, defValue) ?: defValue
    }

    fun getShort(key: String, defValue: Short): Short {
        // The default is used only when the key is absent; a stored string that is not a valid
        // Short, such as "abc" or "40000", makes toShort throw NumberFormatException.
        return getString(key, defValue.toString()).toShort()
    }

    fun getLong(key: String, defValue: Long): Long {
        return mmkv?.decodeLong(key, defValue) ?: defValue
    }

    fun getFloat(key: String, defValue: Float): Float {
        return mmkv?.decodeFloat(key, defValue) ?: defValue
    }

    fun getDouble(key: String, defValue: Double): Double {
        return mmkv?.decodeDouble(key, defValue) ?: defValue
    }
    // endregion get

    // region has
    fun hasKey(key: String): Boolean {
        return mmkv?.containsKey(key) ?: false
    }
    // endregion has

    // region remove
    fun remove(key: String) {
        mmkv?.remove(key)
    }

    fun remove(vararg keys: String) {
        keys.forEach { remove(it) }
    }
    // endregion remove

    // region clear
    fun clear() {
        mmkv?.clearAll()
    }
    // endregion clear

    // region global
    fun saveUserInfo(info: UserInfo?) {
        // runCatching swallows any serialization failure; nothing is written then, and the
        // previous value stays.
        kotlin.runCatching {
            putString("user_info", GsonUtils.toJson(info))
        }
    }

    fun getUserInfo(): UserInfo? {
        val result = getString("user_info", "")
        // An empty stored value means nothing was saved, so null is returned without parsing.
        if (result.isEmpty()) return null
        return GsonUtils.fromJson(result, UserInfo::class.java)
    }

    fun saveShowConfig(content: String) = putString("show_config", content)

    fun getShowConfig(): ShowConfig {
        val result = getString("show_config", "")
        // A parse exception, or the NullPointerException that !! raises when fromJson gives null,
        // falls back to a default ShowConfig, so callers always get a non-null config.
        return try {
            val config: ShowConfig? = if (result.isEmpty()) ShowConfig()
            else GsonUtils.fromJson(result, ShowConfig::class.java)
            config!!
        } catch (e: Exception) {
            ShowConfig()
        }
    }

    fun saveToken(token: String) {
        putString("user_token", token)
        // Written right after the token, as epoch milliseconds, so the pair records when the token
        // was last saved.
        putLong("user_token_last_refresh_time", System.currentTimeMillis())
    }

    fun getToken() = getString("user_token", "")

    fun saveRefreshToken(token: String) {
        LogUtils.dTag("devuser", "saveRefreshToken")
        putString("refresh_token", token)
    }
    // endregion
}
