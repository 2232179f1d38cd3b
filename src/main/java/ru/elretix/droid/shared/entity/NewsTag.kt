/*
 * Pairs a news tag's id and title and moves them through a Parcel, writing and reading the id
 * first and the title second.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class NewsTag(val id: Int,
                   val title: String):Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
        writeInt(id)
        writeString(title) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsTag> = object : Parcelable.Creator<NewsTag> {
            override fun createFromParcel(parcel: Parcel): NewsTag {
                // Arguments are evaluated left to right, so the int is read before the string,
                // mirroring writeToParcel.
                return NewsTag(parcel.readInt(),
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<NewsTag?> = arrayOfNulls(size)
        }
    }
}
