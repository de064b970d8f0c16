/*
 * Lists the three post kinds, each with a display label, and makes the enum Parcelable by hand.
 */
package me.torvarex.app.ui.publish

import android.os.Parcel
import android.os.Parcelable

enum class PublishType(val displayName: String) : Parcelable {
    GENERAL("动态"),
    ACTIVITY("活动"),
    SUPPLY_DEMAND("服务");

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The constant name is what gets parcelled, so renaming a constant breaks restoring.
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PublishType> {
        /**
         * A null or unknown name throws here.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<PublishType>(size)
    }
}
