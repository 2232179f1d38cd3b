/*
 * Offers fixed timer lengths in milliseconds, from five minutes to one hour, plus two zero-valued
 * choices, and makes each constant Parcelable by its name.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

enum class TimerInterval(val value: Long) : Parcelable {

	MIN_5(TimeUnit.MINUTES.toMillis(5)),
	MIN_10(TimeUnit.MINUTES.toMillis(10)),
	MIN_15(TimeUnit.MINUTES.toMillis(15)),
	MIN_30(TimeUnit.MINUTES.toMillis(30)),
	MIN_45(TimeUnit.MINUTES.toMillis(45)),
	H_1(TimeUnit.HOURS.toMillis(1)),
	/**
	 * CHAPTER_END and DISABLE both have value 0, so compare the constant itself, not value, to
	 * tell them apart.
	 */
	CHAPTER_END(0),
	DISABLE(0);

	override fun describeContents() = 0
	/**
	 * Only the constant's name is written, so renaming a constant stops valueOf from reading
	 * parcels written before.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

	class Creator : Parcelable.Creator<TimerInterval> {
		override fun createFromParcel(parcel: Parcel): TimerInterval = TimerInterval.valueOf(parcel.readString()!!)
		override fun newArray(size: Int): Array<TimerInterval?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<TimerInterval> = Creator()
	}
}
