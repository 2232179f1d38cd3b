/*
 * Holds a price in two currencies and parcels it as two floats, usd before rur.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class OriginalPrice(val usd: Float,
                         val rur: Float) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(usd)
        out.writeFloat(rur)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OriginalPrice> = object : Parcelable.Creator<OriginalPrice> {
            override fun createFromParcel(parcel: Parcel): OriginalPrice {
                // Both reads have the same type, so swapping their order would exchange the
                // currencies without failing: usd 2.5 and rur 190 would come back reversed.
                return OriginalPrice(parcel.readFloat(),
                        parcel.readFloat())
            }

            override fun newArray(size: Int): Array<OriginalPrice?> = arrayOfNulls(size)
        }
    }
}
