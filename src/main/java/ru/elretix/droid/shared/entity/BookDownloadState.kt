/*
 * Pairs an overall download percent with a DownloadState and makes the pair Parcelable, writing
 * the percent as an int before the state's own parcel data.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class BookDownloadState(val commonPercent: Int, val state: DownloadState): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(commonPercent)
        state.writeToParcel(out, flags)
    }

    companion object CREATOR : Parcelable.Creator<BookDownloadState> {
        override fun createFromParcel(parcel: Parcel): BookDownloadState {
            // Reads the percent int before the state, in the order writeToParcel uses, so both
            // sides must keep this order.
            return BookDownloadState(parcel.readInt(), DownloadState.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<BookDownloadState?> {
            return arrayOfNulls(size)
        }

    }
}
