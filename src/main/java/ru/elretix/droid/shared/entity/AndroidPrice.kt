/*
 * Carries a current and an original price, and flattens both into a Parcel by passing the work to
 * each price's own Parcelable code, current first.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class AndroidPrice(
    val current: CurrentPrice,
    val original: OriginalPrice
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order must match createFromParcel, which reads current before original; if
        // either side swaps the order, the parcel is read back wrong.
        current.writeToParcel(out, flags)
        original.writeToParcel(out, flags)
    }

    companion object CREATOR : Parcelable.Creator<AndroidPrice> {
        override fun createFromParcel(parcel: Parcel): AndroidPrice {
            return AndroidPrice(
                CurrentPrice.CREATOR.createFromParcel(parcel),
                OriginalPrice.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<AndroidPrice?> {
            return arrayOfNulls(size)
        }

    }
}
