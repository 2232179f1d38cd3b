/*
 * Carries a product's USD and RUR price through Android parcels. writeToParcel writes sku and then
 * both floats, and Creator, reached through the CREATOR field, reads them back in that same order.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Price of the product with the given [sku] in USD and RUR.
 */
data class CurrentPrice(
    val sku: String,
    val usd: Float,
    val rur: Float
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(sku)
        writeFloat(usd)
        writeFloat(rur)
    }

    class Creator : Parcelable.Creator<CurrentPrice> {
        /**
         * Reads must follow the write order: sku, then usd, then rur. A null sku makes the !!
         * assertion throw.
         */
        override fun createFromParcel(parcel: Parcel): CurrentPrice = with(parcel) {
            CurrentPrice(
                readString()!!, readFloat(), readFloat()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<CurrentPrice>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrentPrice> = Creator()
    }
}
