/*
 * Bundles location fields, a society type, display content, product details and an optional
 * joint-share order, and moves them through an Android Parcel. writeToParcel and CREATOR must
 * handle the same fields in the same order, because a parcel carries no field names. Each nullable
 * enum and the nested order is preceded by an int flag, 0 for null and 1 for present. Plain
 * strings rely on writeString and readString carrying null themselves.
 */
package me.torvarex.app.navigation.param

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable
import me.torvarex.app.network.entity.RelationType
import me.torvarex.app.network.entity.SocietyType

@Stable
data class PublishParam(
    val address: String? = null,
    val landID: String? = null,
    val landName: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val societyType: SocietyType? = null,
    val showImageUrl: String? = null,
    val showContent: String? = null,
    val spuCode: String? = null,
    val spuName: String? = null,
    val spuType: RelationType? = null,
    val jointShareOrder: JointShareOrder? = null
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(address)
            writeString(landID)
            writeString(landName)
            writeString(latitude)
            writeString(longitude)
            // Enums travel as their constant name. valueOf on the read side throws if a written
            // name no longer matches a SocietyType or RelationType constant.
            if (societyType == null) writeInt(0)
            else {
                writeInt(1)
                writeString(societyType.name)
            }
            writeString(showImageUrl)
            writeString(showContent)
            writeString(spuCode)
            writeString(spuName)
            if (spuType == null) writeInt(0)
            else {
                writeInt(1)
                writeString(spuType.name)
            }
            // The nested order is written inline into this same parcel with no header of its own,
            // so its fields sit directly after this flag.
            if (jointShareOrder == null) writeInt(0)
            else {
                writeInt(1)
                // Passing the same flags keeps the nested write consistent with how this object
                // was asked to be written.
                jointShareOrder.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PublishParam> = object : Parcelable.Creator<PublishParam> {
            override fun createFromParcel(parcel: Parcel): PublishParam =
                with(parcel) {
                    // Named arguments here are evaluated in source order, which matches the write
                    // order. Each flag's readInt runs before its optional readString or nested
                    // read, so moving an argument would desynchronize every later field.
                    PublishParam(
                        address =       readString(),
                        landID =        readString(),
                        landName =      readString(),
                        latitude =      readString(),
                        longitude =     readString(),
                        societyType =   if (readInt() == 0) null
                                        else SocietyType.valueOf(readString()!!),
                        showImageUrl =  readString(),
                        showContent =   readString(),
                        spuCode =       readString(),
                        spuName =       readString(),
                        spuType =       if (readInt() == 0) null
                                        else RelationType.valueOf(readString()!!),
                        jointShareOrder = if (readInt() == 0) null
                                            else JointShareOrder.CREATOR.createFromParcel(parcel)
                    )
                }
            // Returns an array of nulls sized for the caller to fill, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<PublishParam?> =
                arrayOfNulls(size)
        }
    }
}
