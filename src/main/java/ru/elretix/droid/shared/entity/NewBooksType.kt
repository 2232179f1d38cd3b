/*
 * Lists two new-books modes, TOP and ALL, that travel in Parcels by constant name.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

enum class NewBooksType : Parcelable {
    TOP, ALL;

    class Creator : Parcelable.Creator<NewBooksType> {
        /**
         * valueOf throws on an unknown name, so reader and writer must share constants.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<NewBooksType>(size)
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(name)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewBooksType> = Creator()
    }
}
