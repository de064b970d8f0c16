/*
 * Moves an order's number, completion time and optional rating through an Android Parcel with
 * hand-written serialization. writeToParcel writes the fields in a fixed order and CREATOR reads
 * them back in that same order, so adding or reordering a field means changing both sides
 * together.
 */
package me.torvarex.app.navigation.param

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Stable

@Stable
data class JointShareOrder(
    val orderNo: String? = null,
    val orderCompleteTime: String? = null,
    val productRating: Int? = null
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(orderNo)
            writeString(orderCompleteTime)
            // Null is written as a single 0; a rating is written as 1 followed by the value, so a
            // rating of 4 becomes 1, 4.
            if (productRating == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(productRating)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<JointShareOrder> = object : Parcelable.Creator<JointShareOrder> {
            override fun createFromParcel(parcel: Parcel): JointShareOrder =
                with(parcel) {
                    val orderNo = readString()
                    val orderCompleteTime = readString()
                    val hasRating = readInt()
                    // The second int is read only after a nonzero flag, which keeps the read
                    // position aligned with whatever follows in the parcel.
                    val productRating =
                        if (hasRating == 0) null
                        else readInt()
                    JointShareOrder(
                        orderNo = orderNo,
                        orderCompleteTime = orderCompleteTime,
                        productRating = productRating
                    )
                }
            override fun newArray(size: Int): Array<JointShareOrder?> = arrayOfNulls(size)
        }
    }
}
