/*
 * Carries picture strings and optional nested covers through an Android Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order, and each cover reuses this same format,
 * so nesting recurses.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class Pictures(
    val original: String,
    val main: String?,
    val color: String?,
    val covers: List<Pictures>?
) : Parcelable {
    /**
     * Reads the presence int, then the count, then each cover through CREATOR: two covers arrive
     * as 1, 2 and two nested records, while 0 gives null. A null original makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(original)
        parcel.writeString(main)
        parcel.writeString(color)
        // Presence flag, then the size and each cover inline
        if (covers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(covers.size)
            for (cover in covers) {
                cover.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Pictures> {
        override fun createFromParcel(parcel: Parcel): Pictures {
            return Pictures(parcel)
        }

        override fun newArray(size: Int): Array<Pictures?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pictures> = Creator()

        /**
         * Placeholder with empty original and main strings and no color or covers.
         */
        fun empty(): Pictures {
            return Pictures("", "", null, null)
        }
    }
}
