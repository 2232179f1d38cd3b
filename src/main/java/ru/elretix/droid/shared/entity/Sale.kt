/*
 * Holds discount figures, use counts and an optional target, and flattens them into an Android
 * Parcel. writeToParcel and CREATOR must keep the same field order. Each nullable field is
 * preceded by an int flag, 0 for null and 1 when the value follows.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable
import ru.elretix.droid.shared.Constants

data class Sale(
    val id: Int,
    val sale: Int,
    val expired_at: Long,
    val tier_sale: Int?,
    val target_id: Int?,
    val target_type: Constants.TargetType?,
    val use_count: Int,
    val max_use_count: Int,
    val unlimited: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(sale)
        parcel.writeLong(expired_at)
        // For example, a null tier_sale writes just 0, while 15 writes 1 and then 15, so the
        // reader takes one or two ints.
        if (tier_sale == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(tier_sale)
        }
        if (target_id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(target_id)
        }
        if (target_type == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // target_type writes itself and is read back through Constants.TargetType.CREATOR.
            target_type.writeToParcel(parcel, flags)
        }
        parcel.writeInt(use_count)
        parcel.writeInt(max_use_count)
        // unlimited is stored as the int 1 or 0, and any nonzero value read back becomes true.
        parcel.writeInt(if (unlimited) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sale> = object : Parcelable.Creator<Sale> {
            // Each flag check reads its int in argument order, just before the value it guards.
            override fun createFromParcel(parcel: Parcel) = Sale(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else Constants.TargetType.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Sale?> {
                return arrayOfNulls(size)
            }
        }
    }
}
