/*
 * Opens a media picker from a FragmentActivity and delivers the picked items through callbacks.
 * Gallery.create rejects any other Context, and its Builder gathers settings into a GalleryOptions
 * that each setter replaces with a copy. forResult is the last step: it files the callbacks in
 * GalleryCallbackHolder under a fresh random key, then adds a GalleryLauncherFragment built from
 * that key and the options gathered so far.
 */
package me.torvarex.app.gallery

import android.content.Context
import androidx.fragment.app.FragmentActivity
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.launcher.GalleryCallbackHolder
import me.torvarex.app.gallery.launcher.GalleryLauncherFragment
import me.torvarex.app.gallery.launcher.GalleryOptions
import me.torvarex.app.gallery.launcher.GalleryType
import java.util.UUID

object Gallery {

    /**
     * 通过 context 获取当前 FragmentActivity 并创建 Builder
     */
    fun create(context: Context): Builder {
        val fragmentActivity = when (context) {
            is FragmentActivity -> context
            else -> throw IllegalArgumentException("context必须是FragmentActivity")
        }
        return Builder(fragmentActivity)
    }

    class Builder(private val context: FragmentActivity) {
        private var options = GalleryOptions()

        // 设置最大选择数量
        fun maxSelection(count: Int) = apply {
            options = options.copy(maxSelection = count)
        }

        // 设置已选择的媒体列表
        fun selectedList(list: List<LocalMedia>) = apply {
            options = options.copy(selectedList = list)
        }

        // 单选（最大选择数量为 1）
        fun single() = apply {
            // Writes the same maxSelection field as maxSelection(count), so whichever of the two
            // is called last sets the limit.
            options = options.copy(maxSelection = 1)
        }

        // 是否开启裁剪
        fun needCrop(crop: Boolean) = apply {
            options = options.copy(needCrop = crop)
        }

        // 是否开启压缩
        fun needCompress(compress: Boolean) = apply {
            options = options.copy(needCompress = compress)
        }

        // 设置相册类型
        fun type(type: GalleryType) = apply {
            options = options.copy(type = type)
        }

        /**
         * 预览媒体内容
         * @param index 要预览的媒体在列表中的位置
         * @return Builder 以便链式调用
         */
        fun preview(previewLaunch: Boolean, index: Int) = apply {
            options = options.copy(previewLaunch = previewLaunch, previewIndex = index)
        }

        // 设置最大视频时长（秒）
        fun maxVideoDuration(seconds: Long) = apply {
            options = options.copy(maxVideoDurationSeconds = seconds)
        }

        /**
         * 启动相册并返回结果
         * @param onCancel 取消时的回调函数，默认为空函数
         * @param onResult 获取结果时的回调函数，必须提供
         */
        fun forResult(onCancel: () -> Unit = { },onResult: (List<LocalMedia>) -> Unit) {
            // A new UUID per call keeps two pending launches from overwriting each other's
            // callbacks in the shared map.
            val requestKey = UUID.randomUUID().toString()

            // Stored before the fragment is added, with the result callback first and the cancel
            // callback second, under the same key used in the fragment tag.
            GalleryCallbackHolder.callbacks[requestKey] = Pair(onResult, onCancel)

            val activity = context
            val fragment = GalleryLauncherFragment.newInstance(requestKey, options)

            // Committing even after the activity has saved its state means the launcher fragment
            // can be lost if the activity is later restored.
            activity.supportFragmentManager
                .beginTransaction()
                .add(fragment, "gallery_launcher_$requestKey")
                .commitAllowingStateLoss()
        }

    }
}
