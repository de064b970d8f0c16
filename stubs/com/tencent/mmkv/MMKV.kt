// Stand-in for Tencent MMKV, whose native library can't load under Robolectric: a key-value store
// kept in one file per id under the root directory, written through on every change.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

enum class MMKVLogLevel { LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone }

class MMKV private constructor(private val file: File) {
    private val values = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    private fun put(key: String, value: String): Boolean = synchronized(values) {
        values.setProperty(key, value)
        save()
    }

    private fun save(): Boolean {
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
        return true
    }

    fun encode(key: String, value: String?): Boolean = if (value == null) { remove(key); true } else put(key, value)
    fun encode(key: String, value: Int): Boolean = put(key, value.toString())
    fun encode(key: String, value: Boolean): Boolean = put(key, value.toString())
    fun encode(key: String, value: Long): Boolean = put(key, value.toString())
    fun encode(key: String, value: Float): Boolean = put(key, value.toString())
    fun encode(key: String, value: Double): Boolean = put(key, value.toString())
    fun encode(key: String, value: ByteArray?): Boolean =
        if (value == null) { remove(key); true } else put(key, java.util.Base64.getEncoder().encodeToString(value))

    fun decodeString(key: String, defaultValue: String?): String? = values.getProperty(key) ?: defaultValue
    fun decodeInt(key: String, defaultValue: Int): Int = values.getProperty(key)?.toIntOrNull() ?: defaultValue
    fun decodeBool(key: String, defaultValue: Boolean): Boolean = values.getProperty(key)?.toBooleanStrictOrNull() ?: defaultValue
    fun decodeLong(key: String, defaultValue: Long): Long = values.getProperty(key)?.toLongOrNull() ?: defaultValue
    fun decodeFloat(key: String, defaultValue: Float): Float = values.getProperty(key)?.toFloatOrNull() ?: defaultValue
    fun decodeDouble(key: String, defaultValue: Double): Double = values.getProperty(key)?.toDoubleOrNull() ?: defaultValue
    fun decodeBytes(key: String, defaultValue: ByteArray?): ByteArray? =
        values.getProperty(key)?.let { java.util.Base64.getDecoder().decode(it) } ?: defaultValue

    fun containsKey(key: String): Boolean = values.containsKey(key)

    fun remove(key: String): MMKV = apply { synchronized(values) { values.remove(key); save() } }

    fun clearAll() = synchronized(values) { values.clear(); save() }

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        private var rootDir: String? = null
        private val instances = HashMap<String, MMKV>()

        /**
         * Context and logLevel are ignored here, and only the directory is remembered. The real
         * MMKV.initialize also loads its native library, which this stub never touches.
         */
        fun initialize(context: Context, rootDir: String, logLevel: MMKVLogLevel): String {
            this.rootDir = rootDir
            return rootDir
        }

        /**
         * mode is ignored here, so MULTI_PROCESS_MODE gives no sharing between processes, unlike
         * the real MMKV, which keeps an id's data in step across processes. Each id here is one
         * Properties file, read only when it is first opened in this process.
         */
        fun mmkvWithID(mmapID: String, mode: Int): MMKV = synchronized(instances) {
            val dir = checkNotNull(rootDir) { "MMKV.initialize() was not called" }
            instances.getOrPut("$dir/$mmapID") { MMKV(File(dir, mmapID)) }
        }
    }
}
