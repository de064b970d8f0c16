/*
 * Parcelable set of gallery launch settings that GalleryContract passes to GalleryActivity.
 * writeToParcel and createFromParcel are hand-written and must keep the same order: maxSelection,
 * a count followed by each LocalMedia, needCrop, needCompress, the type name, previewIndex,
 * previewLaunch and maxVideoDurationSeconds. Booleans travel as the ints 1 or 0.
 */
package me.torvarex.app.gallery.launcher

import android.os.Parcel
import android.os.Parcelable
import me.torvarex.app.gallery.bean.LocalMedia

data class GalleryOptions(
    val maxSelection: Int = 1,
    val selectedList: List<LocalMedia> = emptyList(),
    val needCrop: Boolean = false,
    val needCompress: Boolean = false,
    val type: GalleryType = GalleryType.Image,
    val previewIndex: Int = 0,
    val previewLaunch: Boolean = false,
    val maxVideoDurationSeconds: Long = 300L
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GalleryOptions> {
            override fun createFromParcel(parcel: Parcel) = GalleryOptions(
                maxSelection = parcel.readInt(),
                selectedList = ArrayList<LocalMedia>().apply {
                    // The list length is written before the items, so this loop reads exactly that
                    // many LocalMedia entries; a written size of 3 reads 3 items.
                    val size = parcel.readInt()
                    repeat(size) {
                        add(LocalMedia.CREATOR.createFromParcel(parcel))
                    }
                },
                needCrop = parcel.readInt() != 0,
                needCompress = parcel.readInt() != 0,
                type = GalleryType.valueOf(parcel.readString()!!),
                previewIndex = parcel.readInt(),
                previewLaunch = parcel.readInt() != 0,
                maxVideoDurationSeconds = parcel.readLong()
            )

            override fun newArray(size: Int): Array<GalleryOptions?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxSelection)
        dest.writeInt(selectedList.size)
        // Each item is written inline with LocalMedia's own writeToParcel, which matches the
        // LocalMedia.CREATOR reads on the other side.
        selectedList.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(if (needCrop) 1 else 0)
        dest.writeInt(if (needCompress) 1 else 0)
        dest.writeString(type.name)
        dest.writeInt(previewIndex)
        dest.writeInt(if (previewLaunch) 1 else 0)
        dest.writeLong(maxVideoDurationSeconds)
    }
}
