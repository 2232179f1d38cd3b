/*
 * Carries an id and name through Android Parcels; createFromParcel reads the int then the string,
 * the same order writeToParcel writes them.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class IdName(
    val id: Int,
    val name: String
) : Parcelable {
    class Creator : Parcelable.Creator<IdName> {
        override fun createFromParcel(parcel: Parcel) =
            IdName(parcel.readInt(), parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<IdName>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdName> = Creator()
    }
}
