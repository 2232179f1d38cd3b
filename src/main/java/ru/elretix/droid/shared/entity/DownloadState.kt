/*
 * Lists the download states and parcels each state by its constant name, which Creator turns back
 * into the same constant.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Enum for determinate current download state.
 */
enum class DownloadState : Parcelable {
    Downloading, Downloaded, NotDownloaded, None;

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(this.name)

    class Creator : Parcelable.Creator<DownloadState> {
        // valueOf throws if the string matches no constant name, so a parcel written under a
        // renamed constant cannot be read.
        override fun createFromParcel(parcel: Parcel) = DownloadState.valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<DownloadState>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadState> = Creator()
    }
}
