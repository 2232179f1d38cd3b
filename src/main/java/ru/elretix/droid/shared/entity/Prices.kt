/*
 * Wraps one AndroidPrice so it can travel in a Parcel. Writing and reading both hand the parcel
 * straight to AndroidPrice and add no fields of their own.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class Prices(val android: AndroidPrice) : Parcelable {
    /**
     * Reads through AndroidPrice.CREATOR, so the layout is whatever AndroidPrice writes.
     */
    constructor(parcel: Parcel) : this(
        AndroidPrice.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        android.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Prices> {
        override fun createFromParcel(parcel: Parcel): Prices {
            return Prices(parcel)
        }

        override fun newArray(size: Int): Array<Prices?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Prices> = Creator()
    }
}
