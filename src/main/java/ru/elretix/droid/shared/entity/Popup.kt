/*
 * Parcelable record of a popup and its Pictures. writeToParcel writes the id and three strings,
 * then the Pictures format inline, and the Parcel constructor reads back the same sequence.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class Popup(
    val id: Int,
    val type: String,
    val title: String,
    val request: String,
    val pictures: Pictures
) : Parcelable {
    /**
     * Must read in write order. Pictures comes last and is read by its CREATOR straight from this
     * parcel. A null type, title or request makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        Pictures.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(request)
        pictures.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Popup> {
        override fun createFromParcel(parcel: Parcel): Popup {
            return Popup(parcel)
        }

        override fun newArray(size: Int): Array<Popup?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Popup> = Creator()
    }
}
