/*
 * Models the two deeplink results: an invitation, which holds a numeric id, and a promocode, which
 * holds a string. Each is a Parcelable subtype of a sealed class, so a when over them is
 * exhaustive. Each subtype writes its one field, and its Creator reads that field back.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

sealed class DeeplinkHandleEntity {
    data class Invitation(val id: Int) : DeeplinkHandleEntity(), Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(id)

        class Creator : Parcelable.Creator<Invitation> {
            override fun newArray(size: Int): Array<Invitation?> = Array(size) { null }
            override fun createFromParcel(parcel: Parcel): Invitation =
                Invitation(parcel.readInt())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Invitation> = Creator()
        }
    }

    data class Promocode(val code: String) : DeeplinkHandleEntity(), Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(code)

        class Creator : Parcelable.Creator<Promocode> {
            override fun newArray(size: Int): Array<Promocode?> = Array(size) { null }
            // Only the code is written, so only one string is read. A null value throws on the !!
            // assertion.
            override fun createFromParcel(parcel: Parcel): Promocode =
                Promocode(parcel.readString()!!)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Promocode> = Creator()
        }
    }
}
